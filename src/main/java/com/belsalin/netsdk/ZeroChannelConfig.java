package com.belsalin.netsdk;

/**
 * The zero channel's configuration. Its first byte tells whether the zero channel is on, both in the version 2
 * layout (command 261: bit rate at 140, frame rate at 144, file index at 153) and in the version 1 layout
 * (command 168: bit rate at 136, frame rate at 140, file index at 150).
 */
public class ZeroChannelConfig
{
	private boolean mEnable;
	private boolean mSupportSubStream;
	private boolean mSupportVod;

	public void parseParam(byte[] data)
	{
		mEnable = (data != null && data.length > 0 && data[0] != 0);
	}

	public void parseParam(byte[] data, int nChannelCount)
	{
		parseParam(data);
	}

	public boolean isEnableZeroChannel()
	{
		return mEnable;
	}

	public void setSupportSubStream(boolean support)
	{
		mSupportSubStream = support;
	}

	public void setSupportVod(boolean support)
	{
		mSupportVod = support;
	}
}
