/*
 * Stand-in for cocos2d-x's Cocos2dxHelper: the engine's key/value store, kept in one
 * SharedPreferences file of the application context, usable before any activity exists.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
	private static final String PREFS_NAME = "Cocos2dxPrefsFile";
	private static Context sContext;

	/**
	 * Cocos2dxHelper.init in cocos2d-x takes the activity and also sets up assets, sound and the
	 * native side; this one only keeps the application context.
	 */
	static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences prefs() {
		if (sContext == null) {
			try {
				sContext = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return getSharedPreferences(sContext);
	}

	public static boolean getBoolForKey(String key, boolean defaultValue) {
		return prefs().getBoolean(key, defaultValue);
	}

	public static int getIntegerForKey(String key, int defaultValue) {
		return prefs().getInt(key, defaultValue);
	}

	public static long getLongForKey(String key, long defaultValue) {
		return prefs().getLong(key, defaultValue);
	}

	public static String getStringForKey(String key, String defaultValue) {
		return prefs().getString(key, defaultValue);
	}

	public static void setBoolForKey(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public static void setIntegerForKey(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static void setLongForKey(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}

	public static void setStringForKey(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}
}
