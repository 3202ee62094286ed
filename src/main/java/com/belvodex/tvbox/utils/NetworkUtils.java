/*
 * Three aliases that all return SysUtils.isConnected, plus checkNetwork, which also shows a toast
 * when the device is offline.
 */
package com.belvodex.tvbox.utils;

import android.content.Context;
import android.text.TextUtils;

import com.belvodex.tvbox.tools.SToast;
import com.belvodex.tvbox.tools.SysUtils;

/**
 * Whether the device has a connected network (tools.SysUtils).
 */
public class NetworkUtils {
	public static boolean isNetworkAvailable(Context context) {
		return SysUtils.isConnected(context);
	}

	public static boolean isConnected(Context context) {
		return SysUtils.isConnected(context);
	}

	public static boolean isNetworkConnected(Context context) {
		return SysUtils.isConnected(context);
	}

	/** As isConnected; when offline it shows the hint (a default one when null). */
	public static boolean checkNetwork(Context context, String hint) {
		boolean connected = SysUtils.isConnected(context);
		if (!connected) {
			// TextUtils.isEmpty treats "" the same as null, so an empty hint also gets the default
			// text.
			SToast.toastShort(TextUtils.isEmpty(hint) ? "网络不可用，请检查网络" : hint);
		}
		return connected;
	}
}
