package com.belsalin.netsdk;

/**
 * Live view and PTZ of a device's channels.
 */
public interface RealPlay
{
	int startPreview(int nChannelIndex, int nStreamType, BaseNetControl.NetDataCallback callback);

	void stopPreview(int nChannelIndex);

	boolean controlPTZ(int nChannelIndex, NetParamDef.PTZAction action, int nSpeed, int nPreset);
}
