/*
 * An eagerly built singleton that holds no state of its own; every method passes its arguments on
 * to UMengManager.getInstance(), so all statistics behaviour is decided there.
 */
package com.belvodex.tvbox.utils;

import android.app.Activity;
import android.content.Context;

import com.belvodex.tvbox.tools.UMengManager;

/**
 * Page and event statistics of the older screens, through the app's UMengManager.
 */
public class PageTracker {
	private static final PageTracker INSTANCE = new PageTracker();

	public static PageTracker getInstance() {
		return INSTANCE;
	}

	/** Configures the statistics with the first screen. */
	public void addActivity(Activity activity) {
		UMengManager.getInstance().config(activity);
	}

	public void onPageResume(Activity activity, String pageName) {
		UMengManager.getInstance().onResume(activity, pageName);
	}

	public void onPagePause(Activity activity, String pageName) {
		UMengManager.getInstance().onPause(activity, pageName);
	}

	public void onEvent(Context context, String eventId) {
		UMengManager.getInstance().onEvent(context, eventId);
	}

	/** Takes up the statistics switch the server sent (AppPreferences.setYmSwitch). */
	public void applySwitch() {
		UMengManager.getInstance().update();
	}
}
