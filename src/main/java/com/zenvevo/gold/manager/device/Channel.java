package com.zenvevo.gold.manager.device;

import com.belsalin.netsdk.BaseNetControl;
import com.belsalin.netsdk.VideoParam;
import com.zenvevo.gold.manager.account.Account;

/**
 * A video channel of a device; the zero channel (all channels in one picture) has the index that
 * equals the channel count.
 */
public class Channel {
	private final Device mDevice;
	private final int mIndex;
	private final boolean mZeroChannel;
	private final PtzControl mPtzControl;
	String mName;

	Channel(Device device, int index, String name, boolean zeroChannel) {
		mDevice = device;
		mIndex = index;
		mName = name;
		mZeroChannel = zeroChannel;
		mPtzControl = new PtzControl(this);
	}

	public int getIndex() {
		return mIndex;
	}

	public String getName() {
		return mName;
	}

	public Device getParentDevice() {
		return mDevice;
	}

	public boolean isZeroChannel() {
		return mZeroChannel;
	}

	/**
	 * Asks the device for the preview alone, without a login: the live view plays again once the device is
	 * logged in. Blocks.
	 * @param streamType 0 main stream, 1 sub stream
	 * @return 0 or the SDK's error
	 */
	public int startPreview(int streamType, BaseNetControl.NetDataCallback callback) {
		return mDevice.getNetCtrl().startPreview(mIndex, streamType, callback);
	}

	public void stopPreview() {
		mDevice.getNetCtrl().stopPreview(mIndex);
	}

	public PtzControl getPtzControl() {
		return mPtzControl;
	}

	public interface SetDeviceVideoImageParamCallback {
		void onSetDeviceVideoImageParam(int error, Object tag);
	}

	/**
	 * Reads the channel's image parameters from the device, applies the given brightness, contrast
	 * and saturation and writes them back. Runs on a worker thread; the callback may be null.
	 */
	public void setDeviceVideoImageParam(final VideoParam param, final SetDeviceVideoImageParamCallback callback,
			final Object tag) {
		Account.getWorker().execute(new Runnable() {
			@Override
			public void run() {
				VideoParam current = new VideoParam();
				int error = mDevice.getNetCtrl().getVideoImageParam(mIndex, current);
				if (error == 0) {
					current.brightValue = param.brightValue;
					current.contrastValue = param.contrastValue;
					current.saturationValue = param.saturationValue;
					error = mDevice.getNetCtrl().setVideoImageParam(mIndex, current);
				}
				if (callback != null) {
					callback.onSetDeviceVideoImageParam(error, tag);
				}
			}
		});
	}
}
