/*
 * Static key-value access for settings, plus a set of preference key names and version strings
 * shared across the app. Typed getters and setters pass straight through to Cocos2dxHelper's key
 * storage, each returning the given default when a key is absent. Only clearItem touches the
 * context's default SharedPreferences directly.
 */
package org.seldefen.lib.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.cocos2dx.lib.Cocos2dxHelper;

public class SharedPref {
	public static final boolean bDebug = false;
	public static final String TAG = "SharedPref";

	/**
	 * Mutable static defaults that any caller can overwrite at run time; nothing in this class
	 * reads them.
	 */
	public static String softVertion = "0.0.0";
	public static String softCid = "100000";
	public static String oldSoftVertion = "0.0.0";
	public static String IS_FIRST_RUN = "is_first_run";
	public static String WIFI_STATE = "wifi_state";
	public static String ETH_STATE = "eth_state";
	public static String SOFT_VERSION = "soft_version";
	public static String SOFT_CID = "soft_cid";
	public static String UPDATE_APP_VERSION = "update_version";

	public static final String ACTIVATE_SUCCESS = "activate";
	public static final String RANDOM_NUMBER = "random_n";

	public static final String APP_UPDATE_VERSION = "app_update_version";
	public static final String APP_UPDATE_DESCR = "app_update_descr";

	/**
	 * Returns defaultvalue when the key has no stored integer; the other typed getters follow the
	 * same pattern.
	 */
	public static int getInt(String key, int defaultvalue) {

		return Cocos2dxHelper.getIntegerForKey(key, defaultvalue);
	}

	public static long getLong(String key, long defaultValue) {
		return Cocos2dxHelper.getLongForKey(key, defaultValue);
	}

	public static void setLong(String key, long value) {
		Cocos2dxHelper.setLongForKey(key, value);
	}

	public static void setInt(String key, int value) {
		Cocos2dxHelper.setIntegerForKey(key, value);
	}

	public static boolean getBoolean(String key, boolean defaultvalue) {
		return Cocos2dxHelper.getBoolForKey(key, defaultvalue);
	}

	public static void setBoolean(String key, boolean value) {
		Cocos2dxHelper.setBoolForKey(key, value);
	}

	/**
	 * Uses an empty default, so a missing key and a stored empty value read back the same.
	 */
	public static String getString(String key) {
		return Cocos2dxHelper.getStringForKey(key, "");
	}

	public static void setString(String key, String value) {
		Cocos2dxHelper.setStringForKey(key, value);
	}

	/**
	 * Removes the key from the default preference file of c, not through Cocos2dxHelper, and
	 * commit writes it synchronously before returning.
	 */
	public static void clearItem(Context c, String key) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(c).edit();
		editor.remove(key);
		editor.commit();
	}

}
