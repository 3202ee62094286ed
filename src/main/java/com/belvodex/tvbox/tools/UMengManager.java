/*
 * Sends page, error and event reports to the MobclickAgent analytics SDK through one shared
 * instance, skipping every report while open is false. The flag comes from the private preference
 * file sp_config: an sp_umeng_switch of 0, or no stored value, enables reporting, and any other
 * value disables it. A changed preference takes effect only after update runs again.
 */
package com.belvodex.tvbox.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvodex.tvbox.TvApplication;
import com.umeng.analytics.MobclickAgent;

public class UMengManager {

	private boolean open = true;
	/**
	 * Created when the class loads, and the constructor calls update, so
	 * TvApplication.getInstance() must already be available at that point.
	 */
	private static final UMengManager instance = new UMengManager();

	public static UMengManager getInstance() {
		return instance;
	}
	public static final String EVENT_ID_START_LIVE = "startLive";
	public static final String EVENT_ID_HOME_PLAY_FULLSCREEN = "homePlayFullScreen";
	public static final String EVENT_ID_PLAY_BUFFER = "playBuffer";
	public static final String EVENT_ID_LB_PLAY_BUFFER = "lbPlayBuffer";

	public UMengManager() {
		update();
	}

	public void config(Context context) {
		if (open) {
			MobclickAgent.setDebugMode(false);
			MobclickAgent.openActivityDurationTrack(false);
			MobclickAgent.updateOnlineConfig(context);
		}
	}

	/**
	 * onResume and onPause should get the same pageName so each page start is matched by an end.
	 */
	public void onResume(Context context, String pageName) {
		if (open) {
			MobclickAgent.onPageStart(pageName);
			MobclickAgent.onResume(context);
		}
	}

	public void onPause(Context context, String pageName) {
		if (open) {
			MobclickAgent.onPageEnd(pageName);
			MobclickAgent.onPause(context);
		}
	}

	public void reportError(Context context, Throwable throwable) {
		if (open)
			MobclickAgent.reportError(context, throwable);
	}

	public void onEventBegin(Context context, String eventId, String arg2) {

	}

	public void onEventEnd(Context context, String eventId, String arg2) {

	}

	public void onEvent(Context context, String eventId) {
		if (open) {
			MobclickAgent.onEvent(context, eventId);
		}
	}

	public void update() {
		SharedPreferences sp = TvApplication.getInstance().getSharedPreferences("sp_config", Context.MODE_PRIVATE);
		int in = sp.getInt("sp_umeng_switch", 0);
		open = in == 0;
	}
}
