package com.belsalin.netsdk;

import java.util.Arrays;

/**
 * Voice talkback on its own connection: request 27 opens it, then audio goes to the device in packets of
 * command 9; audio the device sends back reaches the callback.
 */
public class VoiceNetCtrl extends BaseNetControl
{
	static final short CMD_TALK_START = 27;
	private static final int MAX_PACKET_DATA = 16 * 1024;

	private byte[] mLoginId;

	public boolean isTalking()
	{
		return isConnected();
	}

	/**
	 * @return 0, or an error code
	 */
	public int play(String host, int port, byte[] loginId, NetDataCallback callback)
	{
		mLoginId = loginId.clone();
		mCallback = callback;
		return open(host, port, mLoginId, CMD_TALK_START, null);
	}

	/**
	 * Sends audio bytes to the device.
	 */
	@Override
	public boolean sendData(byte[] buffer)
	{
		boolean result = isConnected();
		for (int offset = 0; offset < buffer.length && result; offset += MAX_PACKET_DATA)
		{
			NetCommand cmd = new NetCommand();
			cmd.createSendData(mLoginId, CMD_AUDIO_FRAME,
					Arrays.copyOfRange(buffer, offset, Math.min(offset + MAX_PACKET_DATA, buffer.length)));
			result = super.sendData(cmd.getCommandBuffer());
		}
		return result;
	}

	public void stop()
	{
		mCallback = null;
		closeConnect();
	}
}
