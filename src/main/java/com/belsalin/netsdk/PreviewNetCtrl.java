package com.belsalin.netsdk;

/**
 * Live view of one channel on its own connection: request 2 (channel, stream type, encrypted flag) opens it, the
 * answer holds the decryption key of an encrypted channel, then the device sends video frames (command 8).
 */
public class PreviewNetCtrl extends BaseNetControl
{
	static final short CMD_PREVIEW_START = 2;

	private final int mChannel;
	private byte mStreamType;
	private byte mEncryptStatus;
	private byte[] mDecryptKey;

	public PreviewNetCtrl(NetParamDef.DeviceType type, int nChannel)
	{
		mChannel = nChannel;
	}

	public void setEncryptStatus(byte status)
	{
		mEncryptStatus = status;
	}

	/**
	 * @return 0, or an error code
	 */
	public int play(String host, int port, byte streamType, byte[] loginId, NetDataCallback callback)
	{
		stop();
		mStreamType = streamType;
		mCallback = callback;
		int result = open(host, port, loginId, CMD_PREVIEW_START, new byte[] { (byte) mChannel, streamType, mEncryptStatus });
		mDecryptKey = (result == 0 && mEncryptStatus != 0) ? mAnswer.getData() : null;
		return result;
	}

	/** @return the key of an encrypted channel, null when it is not encrypted */
	public byte[] getDecryptKey()
	{
		return mDecryptKey;
	}

	/** @return the data of the stop request (command 3): channel and stream type */
	public byte[] getStopCmdData()
	{
		return new byte[] { (byte) mChannel, mStreamType };
	}

	public void stop()
	{
		mCallback = null;
		closeConnect();
	}
}
