package com.belsalin.netsdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Download of recorded video by time on its own connection: request 66 (channel, stream type, start and stop
 * time) answers the total size in bytes; the file then comes in packets of command 67 and ends with command 68.
 */
public class BackupNetCtrl extends BaseNetControl
{
	static final short CMD_BACKUP_START = 66;
	static final short CMD_BACKUP_DATA = 67;
	static final short CMD_BACKUP_END = 68;

	/** Hears the downloaded file's bytes, in order. */
	public interface BackupCallback
	{
		void onBackupData(byte[] data, int offset, int length);
	}

	private BackupCallback mBackupCallback;
	private volatile boolean mDownloading;
	private volatile int mTotalSize;
	private volatile int mReceivedSize;

	public BackupNetCtrl()
	{
		// the loss of the connection ends the download
		mCallback = new NetDataCallback()
		{
			@Override
			public void onNetData(int dataType, byte[] data, int offset, int length)
			{
			}

			@Override
			public void onDisconnected()
			{
				mDownloading = false;
			}
		};
	}

	/**
	 * @return 0, or an error code
	 */
	public int downloadFile(String host, int port, byte[] loginId, byte channel, byte streamType, int beginTime,
			int endTime, BackupCallback callback)
	{
		stopDownload();
		mBackupCallback = callback;
		mTotalSize = 0;
		mReceivedSize = 0;
		ByteBuffer buf = ByteBuffer.allocate(10);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(channel).put(streamType).putInt(beginTime).putInt(endTime);
		mDownloading = true;
		int result = open(host, port, loginId, CMD_BACKUP_START, buf.array());
		byte[] data = mAnswer == null ? null : mAnswer.getData();
		if (result == 0 && data != null && data.length >= 4)
		{
			mTotalSize = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
		}
		mDownloading = (result == 0) && isConnected();
		return result;
	}

	@Override
	protected void onPacket(short cmd, byte[] buffer, int headOffset, int dataLength)
	{
		if (cmd == CMD_BACKUP_DATA)
		{
			mReceivedSize += dataLength;
			BackupCallback callback = mBackupCallback;
			if (callback != null)
			{
				callback.onBackupData(buffer, headOffset + NetCommand.HEAD_LENGTH, dataLength);
			}
		}
		else if (cmd == CMD_BACKUP_END)
		{
			mDownloading = false;
			closeConnect();
		}
		else
		{
			super.onPacket(cmd, buffer, headOffset, dataLength);
		}
	}

	public void stopDownload()
	{
		mDownloading = false;
		closeConnect();
	}

	public boolean isDownloading()
	{
		return mDownloading && isConnected();
	}

	/** @return the size in bytes of the file being downloaded */
	public int getFileTotalSize()
	{
		return mTotalSize;
	}

	/** @return the part downloaded, 0 to 1 */
	public float getDownloadProgress()
	{
		int total = mTotalSize;
		return (total <= 0) ? 0 : Math.min(1f, (float) mReceivedSize / total);
	}
}
