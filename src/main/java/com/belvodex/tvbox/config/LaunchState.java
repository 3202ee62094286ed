/*
 * Keeps one integer in SpConfig's store: the version code of the last start.
 */
package com.belvodex.tvbox.config;

import android.content.SharedPreferences;

import com.belvodex.tvbox.common.SpConfig;
import com.belvodex.tvbox.utils.ScreenUtils;

/**
 * How this start relates to the earlier ones: the first start of the app, the first start of a
 * newly installed version, or a start of a version already run. Asking records this start.
 */
public class LaunchState {
	public static final int FIRST_INSTALL = -258;
	public static final int NEW_VERSION = -257;
	public static final int NORMAL = -256;

	private static final String KEY_LAUNCH_VERSION = "config_launch_version";

	public static int getState() {
		SharedPreferences sp = SpConfig.getSP();
		// -1 marks that there was no earlier start; the three return values are plain distinct
		// constants.
		int last = sp.getInt(KEY_LAUNCH_VERSION, -1);
		int current = ScreenUtils.getVersionCode();
		// The code is saved before deciding, so a second call in the same run answers NORMAL; call
		// it once per start.
		sp.edit().putInt(KEY_LAUNCH_VERSION, current).commit();
		if (last == -1) {
			return FIRST_INSTALL;
		}
		// For example, last 12 and current 13 give NEW_VERSION, while 13 and 13 give NORMAL.
		return last != current ? NEW_VERSION : NORMAL;
	}
}
