package com.zenvevo.gold.manager.device;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.belsalin.netsdk.BaseNetControl;
import com.belsalin.netsdk.HBNetCtrl;
import com.belsalin.netsdk.ZeroChannelConfig;
import com.zenvevo.gold.manager.ManagerError;
import com.zenvevo.gold.manager.account.Account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A device of the account (DVR, NVR or IP camera), reached by its serial through the NAT service.
 * Its channels come from the device at each login.
 */
public class Device {
	/** Login errors that mean the device refused the stored user or password. */
	private static final int ERR_SDK_USER_NAME = -55;
	private static final int ERR_SDK_PASSWORD = -56;
	private static final int AUDIO_SAMPLE_RATE = 8000;
	private static final int AUDIO_FRAME_BYTES = 640;

	private final String mSn;
	private volatile String mName;
	private final DeviceParam mParam;
	private final HBNetCtrl mNetCtrl = new HBNetCtrl();
	private volatile int mConnectionState = 0;
	private volatile boolean mDisabled = false;
	private volatile List<Channel> mChannels = Collections.emptyList();
	private volatile Channel mZeroChannel = null;
	private volatile Thread mTalkbackThread = null;

	/** Hears the loss of the login connection. */
	private final BaseNetControl.NetDataCallback mNetCallback = new BaseNetControl.NetDataCallback() {
		@Override
		public void onNetData(int dataType, byte[] data, int offset, int length) {
		}

		@Override
		public void onDisconnected() {
			Account.getWorker().execute(new Runnable() {
				@Override
				public void run() {
					disconnect();
				}
			});
		}
	};

	/** Hears the talkback connection; audio from the device is not played. */
	private final BaseNetControl.NetDataCallback mTalkbackCallback = new BaseNetControl.NetDataCallback() {
		@Override
		public void onNetData(int dataType, byte[] data, int offset, int length) {
		}

		@Override
		public void onDisconnected() {
			stopTalkback();
		}
	};

	public Device(String sn, String name, DeviceParam param) {
		mSn = sn;
		mName = name;
		mParam = param;
	}

	public String getDeviceSn() {
		return mSn;
	}

	/** The name given in the app; empty means the serial is shown. */
	public String getName() {
		return mName;
	}

	public DeviceParam getDeviceParam() {
		return mParam;
	}

	public HBNetCtrl getNetCtrl() {
		return mNetCtrl;
	}

	/** 1 while logged in, else 0. */
	public int getConnectionState() {
		return mConnectionState;
	}

	/** True when the device refused the stored user or password at the last login. */
	public boolean isDisabled() {
		return mDisabled;
	}

	/** The channels without the zero channel, as a new list. */
	public List<Channel> getChannels() {
		return new ArrayList<>(mChannels);
	}

	public Channel getZeroChannel() {
		return mZeroChannel;
	}

	/** The channel of that index; the channel count gives the zero channel; else null. */
	public Channel getChannel(int index) {
		List<Channel> channels = mChannels;
		if (index >= 0 && index < channels.size()) {
			return channels.get(index);
		}
		Channel zero = mZeroChannel;
		return (zero != null && index == zero.getIndex()) ? zero : null;
	}

	/**
	 * Logs in through the NAT service unless logged in already, then reads the channels.
	 * Blocks; returns 0 or the SDK's error.
	 */
	public synchronized int connect() {
		if (mConnectionState == 1) {
			return 0;
		}
		int error = mNetCtrl.loginVveye(mParam.userName, mParam.userPassword, mSn, mParam.port, mNetCallback);
		mDisabled = (error == ERR_SDK_USER_NAME || error == ERR_SDK_PASSWORD);
		if (error == 0) {
			boolean channelChanged = updateChannels();
			setConnectionState(1, channelChanged);
		}
		return error;
	}

	/** Logs out; blocks. */
	public synchronized void disconnect() {
		stopTalkback();
		mNetCtrl.logout();
		if (mConnectionState != 0) {
			setConnectionState(0, false);
		}
	}

	private void setConnectionState(int state, boolean channelChanged) {
		mConnectionState = state;
		Account.getInstance().onConnectionStateChanged(this, channelChanged);
	}

	/** Builds the channels from the device's count and names; keeps the old objects when the count is the same. */
	private boolean updateChannels() {
		int count = mNetCtrl.getChannelCount();
		String[] names = mNetCtrl.getAllChannelName();
		List<Channel> channels = mChannels;
		boolean changed = channels.size() != count;
		if (changed) {
			channels = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				channels.add(new Channel(this, i, "", false));
			}
		}
		for (int i = 0; i < count; i++) {
			String name = (names != null && i < names.length && names[i] != null) ? names[i] : "";
			if (!name.equals(channels.get(i).mName)) {
				channels.get(i).mName = name;
				changed = true;
			}
		}
		mChannels = channels;
		ZeroChannelConfig zeroConfig = mNetCtrl.getZeroChannelParam();
		boolean hasZero = zeroConfig != null && zeroConfig.isEnableZeroChannel();
		Channel zero = mZeroChannel;
		if (hasZero != (zero != null) || (zero != null && zero.getIndex() != count)) {
			mZeroChannel = hasZero ? new Channel(this, count, "", true) : null;
			changed = true;
		}
		return changed;
	}

	public interface SetNameCallback {
		void onSetName(int error, Object tag);
	}

	/** Keeps the new name; calls back 0 at once. */
	public void setName(String name, SetNameCallback callback, Object tag) {
		mName = name;
		Account.getInstance().saveDevices();
		callback.onSetName(0, tag);
	}

	public interface SetDeviceUserCallback {
		void onSetDeviceUser(int error, Object tag);
	}

	/**
	 * Logs in again with the new user and password and keeps them when the device accepts them, else logs in with
	 * the old ones again; calls back the login's result on a worker thread.
	 */
	public void setDeviceUser(final String userName, final String password, final SetDeviceUserCallback callback,
			final Object tag) {
		Account.getWorker().execute(new Runnable() {
			@Override
			public void run() {
				int error;
				synchronized (Device.this) {
					String oldUserName = mParam.userName;
					String oldPassword = mParam.userPassword;
					disconnect();
					mParam.userName = userName;
					mParam.userPassword = password;
					error = connect();
					if (error != 0) {
						mParam.userName = oldUserName;
						mParam.userPassword = oldPassword;
						connect();
					}
					Account.getInstance().saveDevices();
				}
				callback.onSetDeviceUser(error, tag);
			}
		});
	}

	public interface StartTalkbackCallback {
		void onStartTalkback(int error, Object tag);
	}

	/** Opens voice talkback and sends microphone audio to the device; calls back on a worker thread. */
	public void startTalkback(final StartTalkbackCallback callback, final Object tag) {
		Account.getWorker().execute(new Runnable() {
			@Override
			public void run() {
				callback.onStartTalkback(openTalkback(), tag);
			}
		});
	}

	private synchronized int openTalkback() {
		if (mTalkbackThread != null) {
			return 0;
		}
		if (mConnectionState != 1) {
			return ManagerError.ERR_CANCELLED;
		}
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), AUDIO_FRAME_BYTES * 4);
		final AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, AUDIO_SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (recorder.getState() != AudioRecord.STATE_INITIALIZED || !mNetCtrl.startVioceTalkback(mTalkbackCallback)) {
			recorder.release();
			return ManagerError.ERR_TALKBACK;
		}
		mTalkbackThread = new Thread("talkback-" + mSn) {
			@Override
			public void run() {
				recorder.startRecording();
				byte[] frame = new byte[AUDIO_FRAME_BYTES];
				while (mTalkbackThread == this) {
					int read = recorder.read(frame, 0, frame.length);
					if (read > 0) {
						mNetCtrl.sendVoiceData(Arrays.copyOf(frame, read));
					}
				}
				recorder.stop();
				recorder.release();
			}
		};
		mTalkbackThread.start();
		return 0;
	}

	public void stopTalkback() {
		if (mTalkbackThread != null) {
			mTalkbackThread = null;
			Account.getWorker().execute(new Runnable() {
				@Override
				public void run() {
					mNetCtrl.stopVoiceTalkback();
				}
			});
		}
	}

	public boolean isTalkbacking() {
		return mTalkbackThread != null;
	}
}
