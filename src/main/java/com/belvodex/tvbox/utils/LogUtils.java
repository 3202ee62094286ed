/*
 * Static wrappers over android.util.Log. The methods without a tag use "belvodexTV", and the
 * same-level aliases log, logWithTag and debug all write at debug level.
 */
package com.belvodex.tvbox.utils;

import android.util.Log;

/**
 * Log output of the older screens (android.util.Log).
 */
public class LogUtils {
	private static final String TAG = "belvodexTV";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logWithTag(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void print(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void error(String tag, String msg, Throwable t) {
		// String.valueOf turns a null message, such as a null getMessage(), into "null" before it
		// reaches Log.
		Log.e(tag, String.valueOf(msg), t);
	}
}
