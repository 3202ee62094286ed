/*
 * Answers network and process questions on Android: the two network checks ask ConnectivityManager
 * for connection state, and the process name is read from /proc/self/cmdline.
 */
package com.belvodex.tvbox.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileInputStream;

public class SysUtils {
	private static final String TAG = "SysUtils";

	public static boolean isConnected(Context context) {
		boolean status = false;
		ConnectivityManager manger = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when there is no default network, which gives false.
		NetworkInfo info = manger.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			status = true;
		}
		return status;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean isWifiConnected = false;
		NetworkInfo mNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mNetworkInfo != null) {
			isWifiConnected = mNetworkInfo.isConnected();
		}
		return isWifiConnected;
	}

	// 获得当前进程的名字
	public static String getCurrentProcessName() {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream("/proc/self/cmdline");
			int ch;
			byte[] buffer = new byte[32];
			int bytes = 0;
			// Reading stops at the first NUL byte (read returns 0), at end of file (-1), or after
			// 32 bytes, so a 40-byte name comes back cut to its first 32 bytes.
			while ((ch = fis.read()) > 0 && bytes < buffer.length) {
				buffer[bytes++] = (byte) ch;
			}
			if (bytes > 0) {
				return new String(buffer, 0, bytes, "UTF-8");
			} else {
				return null;
			}
		} catch (Exception ex) {
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
