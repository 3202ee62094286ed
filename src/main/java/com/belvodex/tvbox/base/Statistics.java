/*
 * Thin static wrappers over MobclickAgent; event calls supply the application instance from
 * TvApplication, while page calls pass only the tag, so a page's start and end calls should use
 * the same tag.
 */
package com.belvodex.tvbox.base;

import com.belvodex.tvbox.TvApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class Statistics {

	public static void onPageStart(String tag) {
		MobclickAgent.onPageStart(tag);
	}

	public static void onPageEnd(String tag) {
		MobclickAgent.onPageEnd(tag);
	}

	public static void onEvent(String eventId) {
		MobclickAgent.onEvent(TvApplication.getInstance(), eventId);
	}

	public static void onEvent(String eventId, Map<String, String> map) {
		MobclickAgent.onEvent(TvApplication.getInstance(), eventId, map);
	}

	public static void onEventValue(String id, Map<String, String> map, int du) {
		MobclickAgent.onEventValue(TvApplication.getInstance(), id, map, du);
	}
}
