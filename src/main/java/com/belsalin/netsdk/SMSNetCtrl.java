/*
 * Logs in once over the platform connection held by the inherited BaseNetControl and keeps the
 * login id from the answer's header together with the host, port and channel count, which every
 * later call reuses. Preview and playback get one controller per channel, created on first use and
 * opened on a new connection to the same host and port. Record search and PTZ go over the login
 * connection. The per-channel arrays are sized only by a successful login, so preview, playback
 * and search calls made before it are refused.
 */
package com.belsalin.netsdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Login to the streaming platform by device serial number and channel count (request 300: serial in 32 bytes,
 * channel count; the answer's header holds the login id). Through it: preview and playback on their own
 * connections as with a device, record search (69) and PTZ (7) over the platform connection.
 */
public class SMSNetCtrl extends BaseNetControl
{
	static final short CMD_SMS_LOGIN = 300;

	private String mHost;
	private int mPort;
	private String mSerialNo = "";
	private int mChannelCount;
	private final byte[] mLoginId = new byte[4];
	private PreviewNetCtrl[] mPreview = new PreviewNetCtrl[0];
	private VodNetCtrl[] mVod = new VodNetCtrl[0];

	/**
	 * @return 0, or an error code (-17 for a bad argument)
	 */
	public int login(String strDeviceIp, int nPort, String strSerialNo, int nChannelCount)
	{
		if (strDeviceIp == null || strDeviceIp.equals("") || nPort <= 0 || nPort > 0xffff || strSerialNo == null
				|| strSerialNo.equals("") || strSerialNo.length() >= 32 || nChannelCount <= 0)
		{
			return -17;
		}
		byte[] data = new byte[33];
		byte[] serial = strSerialNo.getBytes(StandardCharsets.UTF_8);
		// A serial under 32 characters can still encode to more than 32 bytes, so the copy stops
		// at 32; shorter serials stay padded with 0.
		System.arraycopy(serial, 0, data, 0, Math.min(serial.length, 32));
		data[32] = (byte) nChannelCount;
		// No login id exists yet, so a new 4-byte array fills that header field.
		int result = open(strDeviceIp, nPort, new byte[4], CMD_SMS_LOGIN, data);
		if (result == 0)
		{
			// The answer's header bytes 4..7 become the login id sent in every later request and
			// on every channel connection.
			System.arraycopy(mAnswer.getUserId(), 0, mLoginId, 0, 4);
			mHost = strDeviceIp;
			mPort = nPort;
			mSerialNo = strSerialNo;
			mChannelCount = nChannelCount;
			// Every channel starts without a controller; one is made on first use.
			mPreview = new PreviewNetCtrl[nChannelCount];
			mVod = new VodNetCtrl[nChannelCount];
		}
		return result;
	}

	public String getSerialNo()
	{
		return mSerialNo;
	}

	public int getChannelCount()
	{
		return mChannelCount;
	}

	/**
	 * @return the files of the day of startTime from startTime on, null when the search failed
	 */
	public List<RecordFileParam> findRecordFile(int nChannel, int nFileType, long startTime)
	{
		if (nChannel < 0 || nChannel >= mChannelCount)
		{
			return null;
		}
		// The search runs from startTime to 23:59:59 of the same local day, e.g. 08:30:15 gives
		// 08:30:15 to 23:59:59.
		Calendar begin = Calendar.getInstance();
		begin.setTimeInMillis(startTime);
		Calendar end = (Calendar) begin.clone();
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		// The 14 bytes hold channel, file type, begin and end time, then two shorts at 10 and 12
		// that each page rewrites.
		ByteBuffer buf = ByteBuffer.allocate(14);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put((byte) nChannel).put((byte) nFileType);
		buf.putInt(NetDataTypeTransform.calendar2Int(begin)).putInt(NetDataTypeTransform.calendar2Int(end));
		List<RecordFileParam> files = new ArrayList<RecordFileParam>();
		// A total of 1 forces the first request; each answer then replaces it with the device's
		// count.
		int total = 1;
		while (files.size() < total)
		{
			// The first file asked for is the count already received, with at most 100 per page.
			buf.putShort(10, (short) files.size());
			buf.putShort(12, (short) 100);
			if (request(mLoginId, (short) 69, buf.array()) != 0 || mAnswer.getData() == null)
			{
				return null;
			}
			byte[] info = mAnswer.getData();
			// The answer holds the total as an int at 0, followed by 16-byte records from byte 4.
			total = ByteBuffer.wrap(info).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
			for (int pos = 4; pos + 16 <= info.length && files.size() < total; pos += 16)
			{
				files.add(new RecordFileParam(info, pos));
			}
			// An answer shorter than 20 bytes holds no whole record, so stopping here keeps the
			// loop from asking for the same page forever.
			if (info.length < 20)
			{
				break;
			}
		}
		return files;
	}

	public int startPreview(int nChannelIndex, int nStreamType, NetDataCallback callback)
	{
		if (nChannelIndex < 0 || nChannelIndex >= mChannelCount)
		{
			return -17;
		}
		if (mPreview[nChannelIndex] == null)
		{
			mPreview[nChannelIndex] = new PreviewNetCtrl(NetParamDef.DeviceType.DEV_TYPE_UNKNOWN, nChannelIndex);
		}
		// play closes any earlier preview connection of this channel before opening a new one.
		return mPreview[nChannelIndex].play(mHost, mPort, (byte) nStreamType, mLoginId, callback);
	}

	public void stopPreview(int nChannelIndex)
	{
		if (nChannelIndex >= 0 && nChannelIndex < mChannelCount && mPreview[nChannelIndex] != null)
		{
			mPreview[nChannelIndex].stop();
		}
	}

	public int startPlayback(int nChannelIndex, long startTime, long stopTime, NetDataCallback callback)
	{
		if (nChannelIndex < 0 || nChannelIndex >= mChannelCount || stopTime <= startTime)
		{
			return -17;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startTime);
		int nStartTime = NetDataTypeTransform.calendar2Int(cal);
		cal.setTimeInMillis(stopTime);
		int nStopTime = NetDataTypeTransform.calendar2Int(cal);
		if (mVod[nChannelIndex] == null)
		{
			mVod[nChannelIndex] = new VodNetCtrl(NetParamDef.DeviceType.DEV_TYPE_UNKNOWN);
		}
		int result = mVod[nChannelIndex].play(mHost, mPort, (byte) nChannelIndex, (byte) 0, mLoginId, nStartTime,
				nStopTime, callback);
		// A device that refuses version 1 with data [2] gets the same request again as command 80.
		if (result != 0 && 2 == mVod[nChannelIndex].getProtocalVersion())
		{
			mVod[nChannelIndex] = new PlaybackNetCtrl(NetParamDef.DeviceType.DEV_TYPE_UNKNOWN);
			result = mVod[nChannelIndex].play(mHost, mPort, (byte) nChannelIndex, (byte) 0, mLoginId, nStartTime,
					nStopTime, callback);
		}
		return result;
	}

	public void stopPlayback(int nChannelIndex)
	{
		if (nChannelIndex >= 0 && nChannelIndex < mChannelCount && mVod[nChannelIndex] != null)
		{
			// Only a version 1 controller returns a session id to stop by command 79; version 2
			// stops only when its connection closes.
			byte[] data = mVod[nChannelIndex].getStopData();
			if (data != null)
			{
				NetCommand cmd = new NetCommand();
				cmd.createSendData(mLoginId, (short) 79, data);
				sendData(cmd.getCommandBuffer());
			}
			mVod[nChannelIndex].stop();
		}
	}

	public boolean controlPTZ(int nChannelIndex, NetParamDef.PTZAction action, int nSpeed, int nPreset)
	{
		ByteBuffer buf = ByteBuffer.allocate(17);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		// The 17 bytes hold the channel, action, a zero int, preset and speed. The packet is sent
		// without waiting for an answer.
		buf.put((byte) nChannelIndex).putInt(action.getValue()).putInt(0).putInt(nPreset).putInt(nSpeed);
		NetCommand cmd = new NetCommand();
		cmd.createSendData(mLoginId, (short) 7, buf.array());
		return sendData(cmd.getCommandBuffer());
	}
}
