package com.belvodex.tvbox.system.listener;

import com.belvodex.tvbox.model.SettingInfo;

/**
 * Told on the main thread after the settings were saved.
 */
public interface SettingChangeListener {
	void onSettingChanged(SettingInfo settingInfo);
}
