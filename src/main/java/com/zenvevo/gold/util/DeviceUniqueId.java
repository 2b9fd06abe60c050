package com.zenvevo.gold.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id of this installation: made once, kept in the app's SharedPreferences, the same across starts.
 */
public final class DeviceUniqueId {
	private static final String PREFS = "device_unique_id";
	private static final String KEY_ID = "id";

	private DeviceUniqueId() {
	}

	public static synchronized String getDeviceUniqueId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}
}
