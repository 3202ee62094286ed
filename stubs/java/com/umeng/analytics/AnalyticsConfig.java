/*
 * Stand-in for the Umeng analytics SDK's settings (an outside service, not rebuilt): no-ops.
 */
package com.umeng.analytics;

public class AnalyticsConfig {
	public static void setChannel(String channel) {
	}

	public static void enableEncrypt(boolean encrypt) {
	}
}
