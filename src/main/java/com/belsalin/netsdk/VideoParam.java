package com.belsalin.netsdk;

/**
 * A channel's image parameters (command 4 reads them, 5 writes them): byte 0 the channel, then brightness,
 * contrast, saturation and hue, one unsigned byte each. The layout is the same for every device type.
 */
public class VideoParam
{
	public int brightValue;
	public int contrastValue;
	public int saturationValue;

	private byte[] mData;

	/**
	 * Takes the parameters read from the device.
	 */
	public void setParamData(byte[] data, NetParamDef.DeviceType type)
	{
		if (data == null || data.length < 5)
		{
			return;
		}
		mData = data.clone();
		brightValue = data[1] & 0xff;
		contrastValue = data[2] & 0xff;
		saturationValue = data[3] & 0xff;
	}

	/**
	 * @return the parameters read last, with this object's values; null when none were read
	 */
	public byte[] getParamData()
	{
		if (mData == null)
		{
			return null;
		}
		byte[] data = mData.clone();
		data[1] = (byte) brightValue;
		data[2] = (byte) contrastValue;
		data[3] = (byte) saturationValue;
		return data;
	}
}
