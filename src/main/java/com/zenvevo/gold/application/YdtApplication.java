/*
 * Sets up process-wide services at startup and tracks whether any activity is visible. onCreate
 * first blocks until the account singleton finishes initialising, then configures analytics,
 * sharing and push, then the image loader, and finally registers lifecycle callbacks. The
 * callbacks count started activities in mRefActivity. The first start marks the app as in the
 * foreground, starting T2U and the account's foreground mode. The last stop marks it as in the
 * background and schedules a T2U release that runs only if no activity has started again after 20
 * seconds. The push handlers query the account to route alarm notifications.
 */
package com.zenvevo.gold.application;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belsalin.netsdk.HBNetCtrl;
import com.belsalin.playsdk.PlaySDK;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zenvevo.gold.activity.login.LoadingActivity;
import com.zenvevo.gold.activity.notice.NoticeActivity;
import com.zenvevo.gold.manager.ManagerError;
import com.zenvevo.gold.manager.account.Account;
import com.zenvevo.gold.manager.device.Device;
import com.zenvevo.gold.util.DeviceUniqueId;
import com.zenvevo.gold.util.Log;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jp.line.android.sdk.LineSdkContextManager;

import org.json.JSONObject;

public class YdtApplication extends Application {

	static final String TAG = YdtApplication.class.getSimpleName();
	private static final String APP_ID_WX = "YOUR_WX_APP_ID";
	private static final String APP_SECRE_WX = "YOUR_WX_APP_SECRET";
	private static final String APP_ID_QQ = "YOUR_QQ_APP_ID";
	private static final String APP_KEY_QQ = "YOUR_QQ_APP_KEY";
	private static final String APP_KEY_WB = "YOUR_WEIBO_APP_KEY";
	private static final String APP_SECRET_WB = "YOUR_WEIBO_APP_SECRET" ;
	private Account mAccount;
	/**
	 * Counts activities that have started and not yet stopped; zero means the app is in the
	 * background. It is also read by the task scheduled on Account's timer pool.
	 */
	private final AtomicInteger mRefActivity = new AtomicInteger();
	/**
	 * Milliseconds, so 20 seconds, that the app must stay in the background before T2U is
	 * released.
	 */
	private static final int DELAY_RELEASE_T2U = 20000;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		Log.i(TAG, "Device Unique ID=" + DeviceUniqueId.getDeviceUniqueId(this));
		Log.i(TAG, Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
				+ ", API " + Build.VERSION.SDK_INT);
		Log.i(TAG, "加载libHBPlaySDK.so v" + PlaySDK.getVersion());
		// This must run first. It assigns mAccount and waits until the account is ready, and the
		// push handlers, the lifecycle callbacks and onTrimMemory all dereference mAccount.
		initAccount();
		initUmeng(this);
		initImageLoader();
		// 生命周期回调
		registerActivityLifecycleCallbacks(new YdtActivityLifecycleCallbacks());
	}

	/**
	 * The level is mapped to a name only for logging; levels not listed log as
	 * TRIM_MEMORY_UNKNOWN. The account receives the raw level.
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		String levelName;
		switch (level) {
			case TRIM_MEMORY_COMPLETE://进程位于后台LRU列表的末尾，即将被杀掉
				levelName = "TRIM_MEMORY_COMPLETE";
				break;
			case TRIM_MEMORY_MODERATE://进程位于后台LRU列表的中部
				levelName = "TRIM_MEMORY_MODERATE";
				break;
			case TRIM_MEMORY_BACKGROUND://进程位于后台LRU列表的开头
				levelName = "TRIM_MEMORY_BACKGROUND";
				break;
			case TRIM_MEMORY_UI_HIDDEN://应用程序的UI已经不可见了
				levelName = "TRIM_MEMORY_UI_HIDDEN";
				break;
			case TRIM_MEMORY_RUNNING_LOW://进程正常运行，但系统内存已经较低了。可以释放一些不必要的资源以优化内存性能
				levelName = "TRIM_MEMORY_RUNNING_LOW";
				break;
			case TRIM_MEMORY_RUNNING_CRITICAL://进程正常运行，但系统内存已经极低，系统已经杀掉大量的LRU列表中的进程了，将要干掉所有后台LRU列表的进程了，并且开始干掉一些正常运行的进程。
				levelName = "TRIM_MEMORY_RUNNING_CRITICAL";
				break;
			case TRIM_MEMORY_RUNNING_MODERATE://进程正常运行，并且不会被杀掉。但系统资源开始有点紧张了，系统开始从LRU列表中杀进程了
				levelName = "TRIM_MEMORY_RUNNING_MODERATE";
				break;
			default:
				levelName = "TRIM_MEMORY_UNKNOWN";
				break;
		}
		Log.i(TAG, "onTrimMemory level=" + levelName);
		mAccount.onTrimMemory(level);
	}
	/**
	 * Turns on crash capture and encryption for analytics and disables automatic activity duration
	 * tracking. It then registers the share platform keys, initialises the LINE SDK, enables push,
	 * and installs the click and message handlers.
	 */
	void initUmeng(Context context)
	{
		Log.i(TAG,getDeviceId(context));
		MobclickAgent.setCatchUncaughtExceptions(true);
		MobclickAgent.enableEncrypt(true);
		MobclickAgent.openActivityDurationTrack(false);
		//友盟分享
		PlatformConfig.setWeixin("YOUR_WX_APP_ID","YOUR_WX_APP_SECRET");
		PlatformConfig.setSinaWeibo(APP_KEY_WB,APP_SECRET_WB);
		PlatformConfig.setQQZone(APP_ID_QQ,APP_KEY_QQ);
		PlatformConfig.setTwitter("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

		LineSdkContextManager.initialize(this);

		//友盟推送
		PushAgent pushAgent = PushAgent.getInstance(context);
		pushAgent.enable();
		String device_token = pushAgent.getRegistrationId();
		Log.i(TAG,"友盟消息推送device_token="+device_token);
		pushAgent.setDisplayNotificationNumber(0);
		// 点击通知
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
			@Override
			public void dealWithCustomAction(final Context context, final UMessage msg) {
				// 告警推送，extra中带有deviceSn
				if (!mAccount.isInited())
				{
					Intent intent = new Intent(context, LoadingActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
					return;
				}
				// NoticeActivity opens only when the extra names a device the account knows. The
				// serial serves only as that check and is not put on the Intent.
				if (msg.extra != null) {
					String deviceSn = msg.extra.get("deviceSn");
					Device device = mAccount.findDeviceBySn(deviceSn);
					if (device != null) {
						Intent intent = new Intent(context, NoticeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}
				}
			}
		};

		//设置通知栏点击的处理器
		pushAgent.setNotificationClickHandler(notificationClickHandler);
		//设置消息推送的处理器
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public Notification getNotification(Context context, UMessage msg) {
				// 有附加信息时交给Account处理告警，否则在前台也显示通知
				PushAgent pushAgent = PushAgent.getInstance(context);
				if (msg.extra != null && !msg.extra.isEmpty()) {
					String deviceSn = msg.extra.get("deviceSn");
					String alarmId = msg.extra.get("alarmId");
					mAccount.onAlarmNotification(deviceSn, alarmId);
				} else {
					pushAgent.setNotificaitonOnForeground(true);
				}
				Notification notification = super.getNotification(context, msg);
				return notification;
			}
		};

		pushAgent.setMessageHandler(messageHandler);
	}
	/**
	 * Returns JSON holding "mac" and "device_id". device_id comes from the telephony id, then the
	 * Wi-Fi MAC if that is empty, then ANDROID_ID if both are empty. Any exception makes the
	 * method return null, and the caller logs whatever is returned.
	 */
	String getDeviceId(Context context)
	{
		String res = null;
		try{
			JSONObject dat = new JSONObject();

			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String DEVICE_ID = tm.getDeviceId();

			WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			String MAC = wifi.getConnectionInfo().getMacAddress();
			dat.put("mac", MAC);

			if(TextUtils.isEmpty(DEVICE_ID)){
				DEVICE_ID = MAC;
			}
			if(TextUtils.isEmpty(DEVICE_ID)){
				DEVICE_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			dat.put("device_id", DEVICE_ID);

			res = dat.toString();

		}catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * The memory cache keeps 12 percent of available memory and stores one size per image. Disk
	 * cache entries expire after 604800 seconds (7 × 24 × 3600, seven days), within a 50 MB cap.
	 * LIFO order loads the most recently requested images first.
	 */
	void initImageLoader() {
		ImageLoaderConfiguration cfg = new ImageLoaderConfiguration.Builder(this)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSizePercentage(12)
					.diskCache(new LimitedAgeDiskCache(StorageUtils.getCacheDirectory(this),
							604800L)) // 磁盘缓存7天
					.diskCacheSize(50 * 1024 * 1024) // 50Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(cfg);
	}

	/**
	 * Blocks the main thread on a semaphore until the init callback reports success; on failure
	 * the process exits with the error code. A permit released before acquire() is not lost, so
	 * this works whether the callback runs synchronously or later. If the wait is interrupted,
	 * onCreate continues without that confirmation.
	 */
	void initAccount() {
		final Semaphore waitInit = new Semaphore(0);
		mAccount = Account.getInstance();
		mAccount.init(this, new Account.InitCallback() {
			@Override
			public void onInit(int error, Object tag) {
				if (error == 0) {
					waitInit.release();
				} else {
					String text = ManagerError.getErrorMessage(YdtApplication.this, error);
					Log.e(TAG, "初始化Account失败，error=" + text);
					// 退出
					System.exit(error);
				}
			}
		}, null);
		try {
			// 阻塞直到初始化Account
			waitInit.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the started and stopped events to track foreground and background. The other callbacks
	 * do nothing.
	 */
	class YdtActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			// Only the change from 0 to 1 runs the foreground work. When the user moves between
			// activities, the new one starts before the old one stops, so the count never reaches
			// 0 and the work does not repeat.
			if (activity != null && 1 == mRefActivity.incrementAndGet()) {
				Log.i(TAG, "APP被切入前台");
				HBNetCtrl.initT2u();
				mAccount.onForeground();
				PushAgent pushAgent = PushAgent.getInstance(YdtApplication.this);
				pushAgent.setNotificaitonOnForeground(false);
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// Only the change to 0 runs the background work and schedules the delayed release.
			if (activity != null && 0 == mRefActivity.decrementAndGet()) {
				Log.i(TAG, "APP被切入后台");
				mAccount.onBackground();
				PushAgent pushAgent = PushAgent.getInstance(YdtApplication.this);
				pushAgent.setNotificaitonOnForeground(true);
				// 进入后台DELAY_RELEASE_T2U毫秒后仍在后台，则释放T2U的连接
				Account.getTimerPool().schedule(new Runnable() {
					@Override
					public void run() {
						// The count is checked again when the timer fires. For example, with a
						// stop at 0 s and a start at 5 s, the count is 1 at 20 s, so the
						// connection is not released.
						if (mRefActivity.get() == 0) {
							HBNetCtrl.releaseT2u();
						}
					}
				}, DELAY_RELEASE_T2U, TimeUnit.MILLISECONDS);
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
