package com.belsalin.netsdk;

/**
 * Device types and PTZ actions.
 */
public class NetParamDef
{
	public enum DeviceType
	{
		DEV_TYPE_UNKNOWN,
		DEV_TYPE_DVR,
		DEV_TYPE_NVR,
		DEV_TYPE_IPC,
	}

	/** PTZ actions; the value is what goes on the wire. */
	public enum PTZAction
	{
		PTZ_STOP(0),
		PTZ_UP(1),
		PTZ_DOWN(2),
		PTZ_LEFT(3),
		PTZ_RIGHT(4),
		PTZ_ZOOM_IN(9),
		PTZ_ZOOM_OUT(10),
		PTZ_AUTO_SCAN(15);

		private final int mValue;

		PTZAction(int value)
		{
			mValue = value;
		}

		public int getValue()
		{
			return mValue;
		}
	}
}
