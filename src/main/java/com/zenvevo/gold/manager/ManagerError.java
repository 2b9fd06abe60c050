/*
 * Turns an error code from the account or device layer into a localised message for toasts.
 * getErrorMessage scans a fixed table of code and string-resource pairs in order. For a code that
 * is not listed, it formats an unknown-error string with the code.
 */
package com.zenvevo.gold.manager;

import android.content.Context;

import com.zenvevo.gold.R;

/**
 * Error codes of the model and their messages. The device SDK's codes are negative; the model's own
 * codes start at 1001.
 */
public final class ManagerError {
	/**
	 * Kept above 0 and the negative codes so both sets share one int without clashes.
	 */
	public static final int ERR_CANCELLED = 1001;
	public static final int ERR_DEVICE_EXISTS = 1002;
	public static final int ERR_DEVICE_NOT_FOUND = 1003;
	public static final int ERR_SIGN_IN = 1004;
	public static final int ERR_TALKBACK = 1005;

	/** Pairs of code and message. */
	private static final int[][] TABLE = {
			{0, R.string.ERR_SUCCESS},
			{-1, R.string.ERR_MAX_LOGIN},
			{-7, R.string.ERR_CONNECT},
			{-10, R.string.ERR_TIMEOUT},
			{-17, R.string.ERR_PARAM},
			{-23, R.string.ERR_DEVICE_ID},
			{-55, R.string.ERR_USER_NAME},
			{-56, R.string.ERR_PASSWORD},
			{-105, R.string.ERR_REPEAT_LOGIN},
			{-110, R.string.ERR_NAT_SERVICE},
			{-111, R.string.ERR_NAT_SERVICE},
			{-112, R.string.ERR_NAT_SERVICE},
			{-113, R.string.ERR_DEVICE_OFFLINE},
			{-114, R.string.ERR_DEVICE_OFFLINE},
			{-115, R.string.ERR_DEVICE_OFFLINE},
			{-116, R.string.ERR_DEVICE_OFFLINE},
			{-117, R.string.ERR_DEVICE_OFFLINE},
			{-118, R.string.ERR_DEVICE_OFFLINE},
			{ERR_CANCELLED, R.string.ERR_CANCELLED},
			{ERR_DEVICE_EXISTS, R.string.ERR_DEVICE_EXISTS},
			{ERR_DEVICE_NOT_FOUND, R.string.ERR_DEVICE_NOT_FOUND},
			{ERR_SIGN_IN, R.string.ERR_SIGN_IN},
			{ERR_TALKBACK, R.string.ERR_TALKBACK},
	};

	private ManagerError() {
	}

	public static String getErrorMessage(Context context, int error) {
		for (int[] entry : TABLE) {
			if (entry[0] == error) {
				// The first match wins. Several codes share one message; -110, -111 and -112 all
				// give the same string.
				return context.getString(entry[1]);
			}
		}
		// An unlisted code, such as 42, gets the unknown string with 42 as its format argument.
		return context.getString(R.string.ERR_UNKNOWN, error);
	}
}
