/*
 * Four static methods, one per level, pass the tag and message unchanged to the matching
 * android.util.Log call.
 */
package com.belsalin.netsdk;

/**
 * SDK log: hands on to android.util.Log.
 */
class Log
{
	static void v(String tag, String msg)
	{
		android.util.Log.v(tag, msg);
	}

	static void d(String tag, String msg)
	{
		android.util.Log.d(tag, msg);
	}

	static void w(String tag, String msg)
	{
		android.util.Log.w(tag, msg);
	}

	static void e(String tag, String msg)
	{
		android.util.Log.e(tag, msg);
	}
}
