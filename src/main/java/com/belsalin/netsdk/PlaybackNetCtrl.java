package com.belsalin.netsdk;

/**
 * Playback, protocol version 2: everything goes over its own connection. Request 80 opens it (same data as
 * version 1), command 81 (action byte: 0 resume, 1 pause) controls it, closing the connection stops it.
 */
public class PlaybackNetCtrl extends VodNetCtrl
{
	static final short CMD_PLAYBACK_START = 80;
	static final short CMD_PLAYBACK_CONTROL = 81;

	public PlaybackNetCtrl(NetParamDef.DeviceType type)
	{
		super(type);
		mProtocalVersion = 2;
	}

	@Override
	protected short getStartCommand()
	{
		return CMD_PLAYBACK_START;
	}

	@Override
	public boolean pause(byte[] data)
	{
		return control(1);
	}

	@Override
	public boolean replay(byte[] data)
	{
		return control(0);
	}

	private boolean control(int action)
	{
		if (!isConnected())
		{
			return false;
		}
		NetCommand cmd = new NetCommand();
		cmd.createSendData(mLoginId, CMD_PLAYBACK_CONTROL, new byte[] { (byte) action });
		return sendData(cmd.getCommandBuffer());
	}

	@Override
	public byte[] getStopData()
	{
		return null;
	}
}
