package com.belvodex.tvbox.system.observable;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvodex.tvbox.TvApplication;
import com.belvodex.tvbox.common.Constants;
import com.belvodex.tvbox.model.SettingInfo;
import com.belvodex.tvbox.system.listener.SettingChangeListener;

import org.seldefen.lib.share.SharedPref;

/**
 * The user's settings. The clarity level is kept where the players read it
 * (SharedPref "setting_key_quality"), the video quality in the "sp_setting" file; each save tells the
 * registered listeners.
 */
public class SettingManager extends BaseObservable<SettingChangeListener> {
	private static final String KEY_VIDEO_QUALITY = "video_quality";

	private static final SettingManager INSTANCE = new SettingManager();

	public static SettingManager getInstance() {
		return INSTANCE;
	}

	private SharedPreferences prefs() {
		return TvApplication.getInstance().getSharedPreferences(Constants.SP_SETTING, Context.MODE_PRIVATE);
	}

	public SettingInfo getSettingInfo() {
		SharedPreferences sp = prefs();
		SettingInfo info = new SettingInfo();
		info.setVideoLevel(SharedPref.getInt(Constants.SETTING_KEY_QUALITY, 0));
		info.setVideoQuality(sp.getInt(KEY_VIDEO_QUALITY, 0));
		return info;
	}

	public void saveSettingInfo(SettingInfo info) {
		SharedPref.setInt(Constants.SETTING_KEY_QUALITY, info.getVideoLevel());
		prefs().edit().putInt(KEY_VIDEO_QUALITY, info.getVideoQuality()).commit();
		notifyObservers(info);
	}

	@Override
	protected void notifyObserver(SettingChangeListener observer, Object argument) {
		observer.onSettingChanged((SettingInfo) argument);
	}
}
