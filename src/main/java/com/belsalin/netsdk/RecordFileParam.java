package com.belsalin.netsdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One recorded file, read from a 16-byte record: channel, file type, 2 bytes unused, start time, stop time
 * (packed as {@link NetDataTypeTransform#calendar2Int}) and size in bytes.
 */
public class RecordFileParam
{
	private final int mChannel;
	private final int mFileType;
	private final long mStartTime;
	private final long mStopTime;
	private final int mFileSize;

	public RecordFileParam(byte[] data, int offset)
	{
		ByteBuffer buf = ByteBuffer.wrap(data);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		mChannel = data[offset];
		mFileType = data[offset + 1] & 0xff;
		mStartTime = NetDataTypeTransform.int2Millis(buf.getInt(offset + 4));
		mStopTime = NetDataTypeTransform.int2Millis(buf.getInt(offset + 8));
		mFileSize = buf.getInt(offset + 12);
	}

	public int getChannel()
	{
		return mChannel;
	}

	/** @return one of HBNetCtrl.RECORD_FILE_TYPE_* */
	public int getFileType()
	{
		return mFileType;
	}

	/** @return local time in ms */
	public long getStartTime()
	{
		return mStartTime;
	}

	/** @return local time in ms */
	public long getStopTime()
	{
		return mStopTime;
	}

	public int getFileSize()
	{
		return mFileSize;
	}
}
