/*
 * Helpers shared by the model and view tests. Each DVR started for a test is published under its
 * serial in the t2u.devices system property. The other helpers block the test thread until an
 * Account callback arrives, the main looper has made a condition true, or another thread holds a
 * lock. Result implements many callback interfaces, so one object can be passed to init, login,
 * addDevice and the rest, and its await() returns the reported error code.
 */
package com.zenvevo.gold.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvevo.gold.manager.account.Account;
import com.zenvevo.gold.manager.device.Channel;
import com.zenvevo.gold.manager.device.Device;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.DvrStandIn;

/**
 * What the model's tests share: DVR stand-ins on loopback that the T2u stand-in maps serials to, and waits for
 * callbacks and broadcasts.
 */
public final class ModelTests {
	/**
	 * Serial to port of every DVR started in this JVM. The map is static and never cleared, so
	 * later tests still list earlier serials, and insertion order fixes the order they are written
	 * in.
	 */
	private static final Map<String, Integer> sPorts = new LinkedHashMap<>();

	private ModelTests() {
	}

	/** Starts a stand-in (user admin, password 123456) and maps the serial to its port. */
	public static DvrStandIn startDvr(String sn, int channels, boolean zeroChannel) throws IOException {
		DvrStandIn dvr = new DvrStandIn(channels == 1 ? "IPC" : "DVR", channels);
		dvr.zeroChannel = zeroChannel;
		// Starting the same serial again replaces its port but keeps its first position in the
		// map.
		sPorts.put(sn, dvr.start(0));
		// The whole map is rewritten into the property each time; e.g. serials C1 then G1 on ports
		// 40001 and 40002 give "C1=40001,G1=40002".
		StringBuilder map = new StringBuilder();
		for (Map.Entry<String, Integer> entry : sPorts.entrySet()) {
			map.append(map.length() == 0 ? "" : ",").append(entry.getKey()).append('=').append(entry.getValue());
		}
		System.setProperty("t2u.devices", map.toString());
		return dvr;
	}

	/**
	 * Waits for onInit; the error it reports is not checked here.
	 */
	public static void initAccount() {
		Result result = new Result();
		Account.getInstance().init(RuntimeEnvironment.getApplication(), result, null);
		result.await();
	}

	/**
	 * Adds the device as user admin. On error code 0 it returns the Device the account now holds
	 * for that serial; any other code fails the test with that code.
	 */
	public static Device addDevice(String sn, String password) {
		Result result = new Result();
		Account.getInstance().addDevice(sn, "admin", password, result, null);
		if (result.await() != 0) {
			throw new AssertionError("addDevice " + sn + ": " + result.error);
		}
		return Account.getInstance().findDeviceBySn(sn);
	}

	/** Runs the main looper until the condition holds, for 5 s at most. */
	public static void waitFor(BooleanSupplier condition) {
		// Wall-clock deadline. The main looper is idled on each pass so callbacks posted to it run
		// on the test thread before the condition is read.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last check after the deadline, so the test fails with "timed out" only if the
		// condition still does not hold.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Holds the lock on another thread for ms, as a slow login does; returns once it is held. */
	public static void hold(final Object lock, final long ms) throws InterruptedException {
		final CountDownLatch held = new CountDownLatch(1);
		new Thread() {
			@Override
			public void run() {
				synchronized (lock) {
					held.countDown();
					try {
						Thread.sleep(ms);
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
				}
			}
		}.start();
		// Returns only after the other thread has entered the lock, so the caller's next
		// synchronized call on it must wait up to ms.
		held.await();
	}

	/** Keeps the local broadcasts of an action. */
	public static List<Intent> listen(String action) {
		// The list allows the test to read while broadcasts are added; the receiver is not
		// unregistered here.
		final List<Intent> intents = new CopyOnWriteArrayList<>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				intents.add(intent);
			}
		}, new IntentFilter(action));
		return intents;
	}

	/** One callback of any model call: keeps its error. */
	public static class Result implements Account.InitCallback, Account.LoginCallback, Account.AddDeviceCallback,
			Account.DeleteDeviceCallback, Account.RefreshMyDeviceCallback, Device.SetNameCallback,
			Device.SetDeviceUserCallback, Device.StartTalkbackCallback, Channel.SetDeviceVideoImageParamCallback {
		/**
		 * Counts down once; a later callback overwrites error, but await has already been
		 * released.
		 */
		private final CountDownLatch mDone = new CountDownLatch(1);
		/**
		 * Stays Integer.MIN_VALUE until a callback sets it; volatile so the test thread sees the
		 * value written on the callback's thread.
		 */
		public volatile int error = Integer.MIN_VALUE;

		/** @return the error, once called back (10 s at most) */
		public int await() {
			try {
				assertTrue("no callback", mDone.await(10, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			return error;
		}

		/**
		 * Sets error before counting down, so await returns the reported code.
		 */
		private void done(int e) {
			error = e;
			mDone.countDown();
		}

		@Override public void onInit(int e, Object tag) { done(e); }
		@Override public void onLogin(int e, Object tag) { done(e); }
		@Override public void onAddDevice(int e, Object tag) { done(e); }
		@Override public void onDeleteDevice(int e, Object tag) { done(e); }
		@Override public void onRefreshMyDevice(int e, Object tag) { done(e); }
		@Override public void onSetName(int e, Object tag) { done(e); }
		@Override public void onSetDeviceUser(int e, Object tag) { done(e); }
		@Override public void onStartTalkback(int e, Object tag) { done(e); }
		@Override public void onSetDeviceVideoImageParam(int e, Object tag) { done(e); }
	}
}
