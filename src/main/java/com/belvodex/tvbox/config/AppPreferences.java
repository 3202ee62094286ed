/*
 * Thin static wrappers: every call goes to SpConfig. Only the home cache key is defined here, and
 * it lives in the same SharedPreferences store.
 */
package com.belvodex.tvbox.config;

import com.belvodex.tvbox.common.SpConfig;

/**
 * The older screens' settings, kept in SpConfig's store under its keys (voice switch, analytics
 * switch, player CPU type, the version the user put off, the time of the last upgrade prompt),
 * plus the home data as JSON.
 */
public class AppPreferences {
	private static final String KEY_HOME_CACHE = "config_home_cache";

	public static String getHomeCache() {
		// Returns empty text when nothing is stored yet, so callers must test for empty rather
		// than null.
		return SpConfig.getSP().getString(KEY_HOME_CACHE, "");
	}

	public static void setHomeCache(String json) {
		// commit writes synchronously, so the cache is on disk when the call returns.
		SpConfig.getSP().edit().putString(KEY_HOME_CACHE, json).commit();
	}

	public static int getVoiceSwitch() {
		return SpConfig.getVoiceSwitch();
	}

	public static void setVoiceSwitch(int value) {
		SpConfig.setVoiceSwitch(value);
	}

	public static void setYmSwitch(int value) {
		SpConfig.saveUmengSwitch(value);
	}

	public static void setCpuConf(String cpu) {
		SpConfig.setPlayCpuType(cpu);
	}

	public static String getSavedVersion() {
		return SpConfig.getServerVersion();
	}

	public static String getUpgradeTipTime() {
		return SpConfig.getLaterUpdateTime();
	}
}
