package com.zenvevo.gold.manager.account;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvevo.gold.manager.ManagerError;
import com.zenvevo.gold.manager.device.Device;
import com.zenvevo.gold.manager.device.DeviceParam;
import com.zenvevo.gold.manager.networkStats.NetworkStats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import standin.SignInService;

/**
 * The app's model: the current account, its devices and settings, alarms and network stats.
 * Each account's devices and Config are kept in the app's SharedPreferences. Callbacks may come on
 * any thread.
 */
public class Account {
	public static final String ACTION_DEVICE_CONNECTION_STATE_CHANGED = "action.ydt.device_connection_state_changed";
	public static final String ACTION_DEVICE_ALARM_CHANGED = "action.ydt.device_alarm_changed";
	public static final String EXTRA_DEVICE_SN = "extra_device_sn";
	public static final String EXTRA_CONNECTION_STATE = "extra_connection_state";
	public static final String EXTRA_CHANNEL_CHANGED = "extra_channel_changed";
	public static final String EXTRA_UNREAD_COUNT = "extra_unread_count";

	private static final Account sInstance = new Account();
	private static final ScheduledExecutorService sTimerPool = Executors.newSingleThreadScheduledExecutor();
	private static final ExecutorService sWorker = Executors.newCachedThreadPool();

	private Context mContext;
	private volatile boolean mInited = false;
	private volatile AccountInfo mCurrentAccount;
	private volatile Config mConfig;
	private SharedPreferences mPrefs;
	private NetworkStats mNetworkStats;
	private final List<Device> mDevices = new CopyOnWriteArrayList<>();
	private final List<Alarm> mAlarms = new CopyOnWriteArrayList<>();

	private Account() {
	}

	public static Account getInstance() {
		return sInstance;
	}

	/** The shared timer thread: short tasks only, run in order. */
	public static ScheduledExecutorService getTimerPool() {
		return sTimerPool;
	}

	/** Threads for blocking device work. */
	public static ExecutorService getWorker() {
		return sWorker;
	}

	public interface InitCallback {
		void onInit(int error, Object tag);
	}

	/**
	 * Restores the local account with its devices, logs them in side by side and calls back 0 before returning,
	 * once the logins ended.
	 */
	public void init(Context context, InitCallback callback, Object tag) {
		mContext = context.getApplicationContext();
		if (mNetworkStats != null) {
			mNetworkStats.stop();
		}
		mNetworkStats = new NetworkStats(mContext);
		waitAll(switchAccount(new AccountInfo("", "", true)));
		mInited = true;
		callback.onInit(0, tag);
	}

	public boolean isInited() {
		return mInited;
	}

	public AccountInfo getCurrentAccount() {
		return mCurrentAccount;
	}

	public Config getConfig() {
		return mConfig;
	}

	public NetworkStats getNetworkStats() {
		return mNetworkStats;
	}

	public interface LoginCallback {
		void onLogin(int error, Object tag);
	}

	/** Signs in to the cloud; on success that account, with its devices, becomes current. */
	public void login(final String accountName, final String password, final LoginCallback callback, final Object tag) {
		sWorker.execute(new Runnable() {
			@Override
			public void run() {
				String nickname = SignInService.signIn(accountName, password);
				if (nickname != null) {
					switchAccount(new AccountInfo(accountName, nickname, false));
				}
				callback.onLogin(nickname != null ? 0 : ManagerError.ERR_SIGN_IN, tag);
			}
		});
	}

	/**
	 * Logs out the devices of the old account and loads (and starts connecting) those of the new one.
	 * @return the logins started
	 */
	private synchronized List<Future<?>> switchAccount(AccountInfo account) {
		disconnectAll();
		mDevices.clear();
		mAlarms.clear();
		String key = account.isLocalAccount() ? "local" : "cloud_" + account.accountName;
		mPrefs = mContext.getSharedPreferences("account_" + key, Context.MODE_PRIVATE);
		mConfig = new Config(mContext, "config_" + key);
		mCurrentAccount = account;
		try {
			JSONArray array = new JSONArray(mPrefs.getString("devices", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				DeviceParam param = new DeviceParam();
				param.userName = item.getString("user");
				param.userPassword = item.getString("password");
				param.port = item.getInt("port");
				mDevices.add(new Device(item.getString("sn"), item.getString("name"), param));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return connectAll();
	}

	/** Writes the current account's devices to its SharedPreferences. */
	public synchronized void saveDevices() {
		JSONArray array = new JSONArray();
		try {
			for (Device device : mDevices) {
				JSONObject item = new JSONObject();
				item.put("sn", device.getDeviceSn());
				item.put("name", device.getName());
				item.put("user", device.getDeviceParam().userName);
				item.put("password", device.getDeviceParam().userPassword);
				item.put("port", device.getDeviceParam().port);
				array.put(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPrefs.edit().putString("devices", array.toString()).commit();
	}

	private List<Future<?>> connectAll() {
		List<Future<?>> logins = new ArrayList<>();
		for (final Device device : mDevices) {
			if (device.getConnectionState() == 0) {
				logins.add(sWorker.submit(new Runnable() {
					@Override
					public void run() {
						device.connect();
					}
				}));
			}
		}
		return logins;
	}

	private static void waitAll(List<Future<?>> logins) {
		for (Future<?> login : logins) {
			try {
				login.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void disconnectAll() {
		for (final Device device : mDevices) {
			sWorker.execute(new Runnable() {
				@Override
				public void run() {
					device.disconnect();
				}
			});
		}
	}

	public interface AddDeviceCallback {
		void onAddDevice(int error, Object tag);
	}

	/** Connects the device and keeps it when the login succeeds; calls back on a worker thread. */
	public void addDevice(final String sn, final String userName, final String password,
			final AddDeviceCallback callback, final Object tag) {
		sWorker.execute(new Runnable() {
			@Override
			public void run() {
				callback.onAddDevice(addDevice(sn, userName, password), tag);
			}
		});
	}

	private int addDevice(String sn, String userName, String password) {
		DeviceParam param = new DeviceParam();
		param.userName = userName;
		param.userPassword = password;
		Device device = new Device(sn, "", param);
		synchronized (this) {
			if (findDeviceBySn(sn) != null) {
				return ManagerError.ERR_DEVICE_EXISTS;
			}
			mDevices.add(device);
		}
		int error = device.connect();
		if (error == 0) {
			saveDevices();
		} else {
			mDevices.remove(device);
		}
		return error;
	}

	public interface DeleteDeviceCallback {
		void onDeleteDevice(int error, Object tag);
	}

	/** Forgets the device and logs it out; calls back before returning. */
	public void deleteDevice(final Device device, DeleteDeviceCallback callback, Object tag) {
		if (!mDevices.remove(device)) {
			callback.onDeleteDevice(ManagerError.ERR_DEVICE_NOT_FOUND, tag);
			return;
		}
		saveDevices();
		sWorker.execute(new Runnable() {
			@Override
			public void run() {
				device.disconnect();
			}
		});
		callback.onDeleteDevice(0, tag);
	}

	public interface RefreshMyDeviceCallback {
		void onRefreshMyDevice(int error, Object tag);
	}

	/** Reconnects the devices that are not connected and calls back 0 once all logins ended. */
	public void refreshMyDevice(final RefreshMyDeviceCallback callback, final Object tag) {
		sWorker.execute(new Runnable() {
			@Override
			public void run() {
				waitAll(connectAll());
				callback.onRefreshMyDevice(0, tag);
			}
		});
	}

	public Device findDeviceBySn(String sn) {
		for (Device device : mDevices) {
			if (device.getDeviceSn().equals(sn)) {
				return device;
			}
		}
		return null;
	}

	/** The devices that can be connected, as a new list. */
	public List<Device> getMyDevices() {
		List<Device> devices = new ArrayList<>();
		for (Device device : mDevices) {
			if (!device.isDisabled()) {
				devices.add(device);
			}
		}
		return devices;
	}

	/** The devices whose stored user or password the device refused, as a new list. */
	public List<Device> getMyDisabledDevices() {
		List<Device> devices = new ArrayList<>();
		for (Device device : mDevices) {
			if (device.isDisabled()) {
				devices.add(device);
			}
		}
		return devices;
	}

	/** Called by a device at each change of its connection state. */
	public void onConnectionStateChanged(Device device, boolean channelChanged) {
		Intent intent = new Intent(ACTION_DEVICE_CONNECTION_STATE_CHANGED);
		intent.putExtra(EXTRA_DEVICE_SN, device.getDeviceSn());
		intent.putExtra(EXTRA_CONNECTION_STATE, device.getConnectionState());
		intent.putExtra(EXTRA_CHANNEL_CHANGED, channelChanged);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/** An alarm that a push message reported for a device of the account. */
	public static class Alarm {
		public final String deviceSn;
		public final String alarmId;
		public final long time;
		volatile boolean mUnread = true;

		Alarm(String deviceSn, String alarmId, long time) {
			this.deviceSn = deviceSn;
			this.alarmId = alarmId;
			this.time = time;
		}
	}

	/** Keeps an unread alarm of a known device and sends action.ydt.device_alarm_changed. */
	public void onAlarmNotification(String deviceSn, String alarmId) {
		if (findDeviceBySn(deviceSn) != null) {
			mAlarms.add(new Alarm(deviceSn, alarmId, System.currentTimeMillis()));
			sendAlarmChanged(deviceSn);
		}
	}

	/** The kept alarms, newest first, as a new list. */
	public List<Alarm> getAlarms() {
		List<Alarm> alarms = new ArrayList<>();
		for (Alarm alarm : mAlarms) {
			alarms.add(0, alarm);
		}
		return alarms;
	}

	public void markAlarmsRead() {
		for (Alarm alarm : mAlarms) {
			alarm.mUnread = false;
		}
		sendAlarmChanged(null);
	}

	public int getAllUnreadCount() {
		int count = 0;
		for (Alarm alarm : mAlarms) {
			if (alarm.mUnread) {
				count++;
			}
		}
		return count;
	}

	private void sendAlarmChanged(String deviceSn) {
		int count = 0;
		for (Alarm alarm : mAlarms) {
			if (alarm.mUnread && (deviceSn == null || alarm.deviceSn.equals(deviceSn))) {
				count++;
			}
		}
		Intent intent = new Intent(ACTION_DEVICE_ALARM_CHANGED);
		intent.putExtra(EXTRA_DEVICE_SN, deviceSn);
		intent.putExtra(EXTRA_UNREAD_COUNT, count);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/** The app came to the foreground: reconnects the devices and starts network stats. */
	public void onForeground() {
		connectAll();
		if (mConfig.getEnableNetworkStats()) {
			mNetworkStats.start();
		}
	}

	/** The app went to the background: stops network stats and logs the devices out. */
	public void onBackground() {
		mNetworkStats.stop();
		disconnectAll();
	}

	public void onTrimMemory(int level) {
		if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
			disconnectAll();
		}
	}

	public String getRecordDir() {
		return getDir("record");
	}

	public String getPictureDir() {
		return getDir("picture");
	}

	private String getDir(String name) {
		File dir = new File(mContext.getFilesDir(), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
