/*
 * A static override for the version code. Zero means unset, so a stored code of 0 falls back to
 * the package's code.
 */
package com.belvodex.tvbox.config;

import com.belvodex.tvbox.utils.ScreenUtils;

/**
 * The installed version code the requests report, as the home set it (read from the package
 * until then).
 */
public class AppConfig {
	private static int versionCode;

	public static void setVersionCode(int code) {
		versionCode = code;
	}

	public static int getVersionCode() {
		return versionCode != 0 ? versionCode : ScreenUtils.getVersionCode();
	}
}
