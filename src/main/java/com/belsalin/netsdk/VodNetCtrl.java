package com.belsalin.netsdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Playback of recorded video, protocol version 1, on its own connection: request 75 (channel, stream type,
 * start and stop time) opens it and answers a session id; a device that speaks version 2 refuses it with data
 * [2]. The device then sends frames (command 8) at its pace, and at once as many as command 77 asks for; pause
 * and resume (command 76) and stop (command 79) go over the login connection with the session id.
 */
public class VodNetCtrl extends BaseNetControl
{
	static final short CMD_VOD_START = 75;
	static final short CMD_VOD_DATA = 77;

	protected byte[] mLoginId;
	protected int mProtocalVersion = 1;
	private int mSession;

	public VodNetCtrl(NetParamDef.DeviceType type)
	{
	}

	/**
	 * @return 0, or an error code
	 */
	public int play(String host, int port, byte channel, byte streamType, byte[] loginId, int startTime, int stopTime,
			NetDataCallback callback)
	{
		stop();
		mLoginId = loginId.clone();
		mCallback = callback;
		ByteBuffer buf = ByteBuffer.allocate(10);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(channel).put(streamType).putInt(startTime).putInt(stopTime);
		int result = open(host, port, mLoginId, getStartCommand(), buf.array());
		byte[] data = (mAnswer == null) ? null : mAnswer.getData();
		if (result == 0 && data != null && data.length >= 4)
		{
			mSession = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
		}
		else if (result != 0 && data != null && data.length >= 1)
		{
			mProtocalVersion = data[0];
		}
		return result;
	}

	protected short getStartCommand()
	{
		return CMD_VOD_START;
	}

	/** @return 1, or 2 when the device asked for protocol version 2 */
	public int getProtocalVersion()
	{
		return mProtocalVersion;
	}

	/**
	 * Asks the device for count frames at once.
	 */
	public void requestData(int mode, int position, int count, int flags)
	{
		if (isConnected())
		{
			ByteBuffer buf = ByteBuffer.allocate(16);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			buf.putInt(mode).putInt(position).putInt(count).putInt(flags);
			NetCommand cmd = new NetCommand();
			cmd.createSendData(mLoginId, CMD_VOD_DATA, buf.array());
			sendData(cmd.getCommandBuffer());
		}
	}

	/**
	 * Fills the data of the pause request (command 76): session id, 1.
	 */
	public boolean pause(byte[] data)
	{
		return control(data, 1);
	}

	/**
	 * Fills the data of the resume request (command 76): session id, 0.
	 */
	public boolean replay(byte[] data)
	{
		return control(data, 0);
	}

	private boolean control(byte[] data, int action)
	{
		if (!isConnected() || data == null || data.length < 8)
		{
			return false;
		}
		ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putInt(mSession).putInt(action);
		return true;
	}

	/** @return the data of the stop request (command 79): the session id; null when not playing */
	public byte[] getStopData()
	{
		return isConnected() ? ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(mSession).array() : null;
	}

	public void stop()
	{
		mCallback = null;
		closeConnect();
	}
}
