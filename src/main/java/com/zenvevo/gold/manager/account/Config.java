/*
 * Wraps one SharedPreferences file, named by the caller, and maps each setting to a fixed key and
 * default. Per-device and per-channel settings build their keys from the device serial and channel
 * index, so every device and channel keeps its own value in the same file. Setters save with
 * apply(), which changes the in-memory values at once and writes to disk in the background, so a
 * getter called right after already sees the new value.
 */
package com.zenvevo.gold.manager.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvevo.gold.manager.device.Device;

/**
 * The settings of one account, kept in the app's SharedPreferences.
 */
public class Config {
	private final SharedPreferences mPrefs;

	Config(Context context, String prefsName) {
		mPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public boolean getEnableAlarm() {
		// Alarm and network stats default to on until a false is stored; sound defaults to off.
		return mPrefs.getBoolean("enable_alarm", true);
	}

	public boolean getEnableNetworkStats() {
		return mPrefs.getBoolean("enable_network_stats", true);
	}

	public boolean getEnableSound() {
		return mPrefs.getBoolean("enable_sound", false);
	}

	public void setEnableSound(boolean enable) {
		mPrefs.edit().putBoolean("enable_sound", enable).apply();
	}

	/**
	 * The caller's default is returned, not stored, while no type has been set.
	 */
	public int getVideoType(int defaultType) {
		return mPrefs.getInt("video_type", defaultType);
	}

	public void setVideoType(int type) {
		mPrefs.edit().putInt("video_type", type).apply();
	}

	public String getCurrentDevice() {
		// Empty when no device has been chosen.
		return mPrefs.getString("current_device", "");
	}

	public void setCurrentDevice(String sn) {
		mPrefs.edit().putString("current_device", sn).apply();
	}

	public int getCurrentChannel(Device device) {
		// The key carries the serial, for example current_channel_AB12, and channel 0 is returned
		// until one is stored.
		return mPrefs.getInt("current_channel_" + device.getDeviceSn(), 0);
	}

	public void setCurrentChannel(Device device, int channelIndex) {
		mPrefs.edit().putInt("current_channel_" + device.getDeviceSn(), channelIndex).apply();
	}

	public int getDeviceGridSize(String sn) {
		return mPrefs.getInt("grid_size_" + sn, 0);
	}

	public void setDeviceGridSize(String sn, int size) {
		mPrefs.edit().putInt("grid_size_" + sn, size).apply();
	}

	public int getVideoBrightValue(String sn, int channelIndex, int defaultValue) {
		return mPrefs.getInt("bright_" + sn + "_" + channelIndex, defaultValue);
	}

	public void setVideoBrightValue(String sn, int channelIndex, int value) {
		mPrefs.edit().putInt("bright_" + sn + "_" + channelIndex, value).apply();
	}

	public int getVideoContrastValue(String sn, int channelIndex, int defaultValue) {
		return mPrefs.getInt("contrast_" + sn + "_" + channelIndex, defaultValue);
	}

	public void setVideoContrastValue(String sn, int channelIndex, int value) {
		mPrefs.edit().putInt("contrast_" + sn + "_" + channelIndex, value).apply();
	}

	public int getVideoSaturationValue(String sn, int channelIndex, int defaultValue) {
		return mPrefs.getInt("saturation_" + sn + "_" + channelIndex, defaultValue);
	}

	public void setVideoSaturationValue(String sn, int channelIndex, int value) {
		mPrefs.edit().putInt("saturation_" + sn + "_" + channelIndex, value).apply();
	}
}
