/*
 * Takes the app's byte counters and the time as a baseline on start, then has the shared timer
 * pool call sample each second. Each sample divides the counter growth by the elapsed time, keeps
 * the result for the getters, moves the baseline forward and broadcasts within the app. start,
 * stop and sample all hold the object's lock, so a sample never sees a half-reset state.
 */
package com.zenvevo.gold.manager.networkStats;

import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvevo.gold.manager.account.Account;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Samples the app's received and sent bytes once a second while running and sends the speeds
 * (bytes per second) as the local broadcast action.ydt.network_stats.
 */
public class NetworkStats {
	public static final String ACTION_NETWORK_STATS = "action.ydt.network_stats";
	public static final String EXTRA_RX_SPEED = "extra_rx_speed";
	public static final String EXTRA_TX_SPEED = "extra_tx_speed";

	private final Context mContext;
	/**
	 * Non-null only while running, so a second start schedules nothing.
	 */
	private ScheduledFuture<?> mFuture;
	private long mLastRx;
	private long mLastTx;
	private long mLastTime;
	private volatile double mRxSpeed;
	private volatile double mTxSpeed;

	public NetworkStats(Context context) {
		mContext = context;
	}

	public synchronized void start() {
		if (mFuture == null) {
			mLastRx = TrafficStats.getUidRxBytes(Process.myUid());
			mLastTx = TrafficStats.getUidTxBytes(Process.myUid());
			mLastTime = System.nanoTime();
			mFuture = Account.getTimerPool().scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					sample();
				}
			}, 1, 1, TimeUnit.SECONDS);
		}
	}

	public synchronized void stop() {
		if (mFuture != null) {
			mFuture.cancel(false);
			mFuture = null;
		}
		mRxSpeed = 0;
		mTxSpeed = 0;
	}

	private synchronized void sample() {
		long rx = TrafficStats.getUidRxBytes(Process.myUid());
		long tx = TrafficStats.getUidTxBytes(Process.myUid());
		long now = System.nanoTime();
		// Elapsed time is measured rather than taken as one second: 250,000 bytes over 1.25 s
		// gives 200,000 bytes per second.
		double seconds = (now - mLastTime) / 1e9;
		// TrafficStats gives -1 where the counters are not supported: the speed is then 0.
		mRxSpeed = (rx >= mLastRx && mLastRx >= 0) ? (rx - mLastRx) / seconds : 0;
		mTxSpeed = (tx >= mLastTx && mLastTx >= 0) ? (tx - mLastTx) / seconds : 0;
		// The baseline moves even when a speed came out 0, so after a counter drop the next sample
		// measures from the new value.
		mLastRx = rx;
		mLastTx = tx;
		mLastTime = now;
		Intent intent = new Intent(ACTION_NETWORK_STATS);
		intent.putExtra(EXTRA_RX_SPEED, mRxSpeed);
		intent.putExtra(EXTRA_TX_SPEED, mTxSpeed);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	public double getRxSpeed() {
		return mRxSpeed;
	}

	public double getTxSpeed() {
		return mTxSpeed;
	}
}
