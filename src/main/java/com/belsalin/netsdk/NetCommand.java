package com.belsalin.netsdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One request to a device and its answer.
 * A packet is a 16-byte little-endian header ("SDVR", 4-byte login id, short command at 8, short data length
 * at 10; in an answer byte 12 is the result, non-zero = success, and bytes 14..15 a signed error code),
 * then the data.
 */
public class NetCommand
{
	static final int HEAD_LENGTH = 16;
	static final int MAGIC = 1381385299;	/* "SDVR" */

	private byte[] mSendBuffer;
	private short mCommand;
	private boolean mWaiting;
	private boolean mAnswered;
	private int mResult;
	private int mErrorCode;
	private byte[] mUserId = new byte[4];
	private byte[] mData;

	/**
	 * Builds the request and arms the command for its answer.
	 */
	public synchronized void createSendData(byte[] loginId, short cmd, byte[] data)
	{
		int length = (data == null) ? 0 : data.length;
		mSendBuffer = new byte[HEAD_LENGTH + length];
		ByteBuffer buf = ByteBuffer.wrap(mSendBuffer);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(MAGIC);
		buf.put(loginId, 0, 4);
		buf.putShort(cmd);
		buf.putShort((short) length);
		if (length > 0)
		{
			System.arraycopy(data, 0, mSendBuffer, HEAD_LENGTH, length);
		}
		mCommand = cmd;
		mWaiting = true;
		mAnswered = false;
		mResult = 0;
		mErrorCode = 0;
		mData = null;
	}

	public byte[] getCommandBuffer()
	{
		return mSendBuffer;
	}

	public short getCommandValue()
	{
		return mCommand;
	}

	public synchronized boolean isWaitForResponse()
	{
		return mWaiting && !mAnswered;
	}

	/**
	 * Takes the answer: the packet's header starts at headOffset, its data follows.
	 */
	public synchronized void setRecvData(byte[] buffer, int headOffset, int dataLength)
	{
		ByteBuffer buf = ByteBuffer.wrap(buffer);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		System.arraycopy(buffer, headOffset + 4, mUserId, 0, 4);
		mResult = buffer[headOffset + 12];
		mErrorCode = buf.getShort(headOffset + 14);
		mData = null;
		if (dataLength > 0)
		{
			mData = new byte[dataLength];
			System.arraycopy(buffer, headOffset + HEAD_LENGTH, mData, 0, dataLength);
		}
		mAnswered = true;
		notifyAll();
	}

	/**
	 * @return true once the answer arrived; false on time-out or {@link #cancelWait()}
	 */
	public synchronized boolean waitCmd(int nTimeout)
	{
		long end = System.currentTimeMillis() + nTimeout;
		long left = nTimeout;
		while (mWaiting && !mAnswered && left > 0)
		{
			try
			{
				wait(left);
			}
			catch (InterruptedException e)
			{
				break;
			}
			left = end - System.currentTimeMillis();
		}
		mWaiting = false;
		return mAnswered;
	}

	public synchronized void cancelWait()
	{
		mWaiting = false;
		notifyAll();
	}

	public int getResult()
	{
		return mResult;
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}

	/** @return the answer's data, null when it has none */
	public byte[] getData()
	{
		return mData;
	}

	/** @return header bytes 4..7 of the answer */
	public byte[] getUserId()
	{
		return mUserId;
	}
}
