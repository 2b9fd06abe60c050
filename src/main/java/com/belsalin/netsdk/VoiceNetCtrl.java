package com.belsalin.netsdk;

import java.nio.ByteBuffer;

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
			int length = Math.min(MAX_PACKET_DATA, buffer.length - offset);
			byte[] packet = new byte[NetCommand.HEAD_LENGTH + length];
			ByteBuffer buf = ByteBuffer.wrap(packet);
			buf.order(null);
			buf.putInt(NetCommand.MAGIC);
			buf.put(mLoginId);
			buf.putShort(CMD_AUDIO_FRAME);
			buf.putShort((short) length);
			System.arraycopy(buffer, offset, packet, NetCommand.HEAD_LENGTH, length);
			result = super.sendData(packet);
		}
		return result;
	}

	public void stop()
	{
		mCallback = null;
		closeConnect();
	}
}
