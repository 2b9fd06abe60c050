package com.belsalin.netsdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One TCP connection to a device. A receive thread hands the received bytes to {@link #handleRecvData} and keeps
 * what it leaves; {@link #mCallback} hears media data and the loss of the connection.
 */
public abstract class BaseNetControl
{
	public interface NetDataCallback
	{
		int DATA_VIDEO = 1;	// data is one JPEG frame (preview, playback)
		int DATA_AUDIO = 2;	// data is audio bytes (talkback, or audio in a stream)

		void onNetData(int dataType, byte[] data, int offset, int length);

		void onDisconnected();	// the connection was lost
	}

	/* media packets that every stream carries, in both directions */
	static final short CMD_VIDEO_FRAME = 8;
	static final short CMD_AUDIO_FRAME = 9;

	static final int RESPONSE_WAIT_TIME = 10 * 1000;
	private static final int CONNECT_TIMEOUT = 5 * 1000;
	private static final String TAG = "BaseNetControl";

	protected NetDataCallback mCallback;
	/** the answer to the last {@link #request} */
	protected NetCommand mAnswer;

	private Socket mSocket;
	private OutputStream mOutput;
	private final Object mSendLock = new Object();
	private final Object mRequestLock = new Object();
	private NetCommand mPending;

	/**
	 * Opens the connection (closing an older one) and starts its receive thread.
	 */
	protected synchronized boolean createTCPConnect(String host, int port)
	{
		closeConnect();
		final Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			socket.setTcpNoDelay(true);
			mOutput = socket.getOutputStream();
			mSocket = socket;
		}
		catch (IOException e)
		{
			Log.w(TAG, "connect " + host + ":" + port + " failed: " + e);
			try
			{
				socket.close();
			}
			catch (IOException e1)
			{
				/* closing anyway */
			}
			return false;
		}
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				receive(socket);
			}
		}, TAG);
		thread.setDaemon(true);
		thread.start();
		return true;
	}

	private void receive(Socket socket)
	{
		byte[] buffer = new byte[64 * 1024];
		int length = 0;
		try
		{
			InputStream input = socket.getInputStream();
			int count;
			while ((count = input.read(buffer, length, buffer.length - length)) > 0)
			{
				length = handleRecvData(buffer, length + count);
				if (length >= buffer.length)
				{
					length = 0;
				}
			}
		}
		catch (IOException e)
		{
			/* the connection is gone */
		}
		boolean lost;
		synchronized (this)
		{
			lost = (socket == mSocket);
			NetCommand pending = mPending;
			if (lost && pending != null)
			{
				pending.cancelWait();
			}
		}
		NetDataCallback callback = mCallback;
		if (lost && callback != null)
		{
			callback.onDisconnected();
		}
	}

	protected boolean sendData(byte[] data)
	{
		return write(data);
	}

	private boolean write(byte[] data)
	{
		synchronized (mSendLock)
		{
			OutputStream output = mOutput;
			if (output == null || data == null)
			{
				return false;
			}
			try
			{
				output.write(data);
				output.flush();
				return true;
			}
			catch (IOException e)
			{
				return false;
			}
		}
	}

	protected synchronized void closeConnect()
	{
		if (mSocket != null)
		{
			try
			{
				mSocket.close();
			}
			catch (IOException e)
			{
				/* closing anyway */
			}
			mSocket = null;
			mOutput = null;
		}
		NetCommand pending = mPending;
		if (pending != null)
		{
			pending.cancelWait();
		}
	}

	public synchronized boolean isConnected()
	{
		return mSocket != null;
	}

	/**
	 * Splits the received bytes into packets and hands each to {@link #onPacket}.
	 * @return the number of bytes left over, moved to the start of the buffer
	 */
	protected int handleRecvData(byte[] dataBuffer, int nLength)
	{
		ByteBuffer buffer = ByteBuffer.wrap(dataBuffer);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		int offset = 0;
		while (nLength - offset >= NetCommand.HEAD_LENGTH)
		{
			if (buffer.getInt(offset) != NetCommand.MAGIC)
			{
				return 0;
			}
			int dataLength = Math.max(buffer.getShort(offset + 10), 0);
			if (offset + NetCommand.HEAD_LENGTH + dataLength > nLength)
			{
				break;
			}
			onPacket(buffer.getShort(offset + 8), dataBuffer, offset, dataLength);
			offset += NetCommand.HEAD_LENGTH + dataLength;
		}
		System.arraycopy(dataBuffer, offset, dataBuffer, 0, nLength - offset);
		return nLength - offset;
	}

	/**
	 * One packet: the answer to the pending request, or media data for the callback.
	 */
	protected void onPacket(short cmd, byte[] buffer, int headOffset, int dataLength)
	{
		NetCommand pending = mPending;
		NetDataCallback callback = mCallback;
		if (pending != null && pending.getCommandValue() == cmd && pending.isWaitForResponse())
		{
			pending.setRecvData(buffer, headOffset, dataLength);
		}
		else if (callback != null && (cmd == CMD_VIDEO_FRAME || cmd == CMD_AUDIO_FRAME))
		{
			callback.onNetData((cmd == CMD_VIDEO_FRAME) ? NetDataCallback.DATA_VIDEO : NetDataCallback.DATA_AUDIO,
					buffer, headOffset + NetCommand.HEAD_LENGTH, dataLength);
		}
	}

	/**
	 * Sends a request on the open connection and waits for its answer, kept in {@link #mAnswer}.
	 * @return 0, -10 on time-out, or the device's error code
	 */
	protected int request(byte[] loginId, short cmd, byte[] data)
	{
		synchronized (mRequestLock)
		{
			NetCommand command = new NetCommand();
			command.createSendData(loginId, cmd, data);
			mAnswer = command;
			mPending = command;
			int result = -10;
			if (write(command.getCommandBuffer()) && command.waitCmd(RESPONSE_WAIT_TIME))
			{
				result = (command.getResult() != 0) ? 0 : ((command.getErrorCode() != 0) ? command.getErrorCode() : -1);
			}
			mPending = null;
			return result;
		}
	}

	/**
	 * Connects and sends the request that opens a media stream; closes the connection again when it fails.
	 * @return 0, -7 when the device cannot be reached, or the error of {@link #request}
	 */
	protected int open(String host, int port, byte[] loginId, short cmd, byte[] data)
	{
		mAnswer = null;
		if (!createTCPConnect(host, port))
		{
			return -7;
		}
		int result = request(loginId, cmd, data);
		if (result != 0)
		{
			closeConnect();
		}
		return result;
	}
}
