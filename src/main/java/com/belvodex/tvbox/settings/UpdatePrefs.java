package com.belvodex.tvbox.settings;

import com.belvodex.tvbox.common.SpConfig;

/**
 * The version the user put off or started, and when: the keys the home's upgrade check reads
 * (AppPreferences.getSavedVersion / getUpgradeTipTime).
 */
public class UpdatePrefs {
	public static void setVersion(String version) {
		SpConfig.setServerVersion(version);
	}

	public static void setTime(String time) {
		SpConfig.setLaterUpdateTime(time);
	}
}
