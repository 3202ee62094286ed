/*
 * Passes a string resource or a text to SToast.toastShort unchanged.
 */
package com.belvodex.tvbox.utils;

import com.belvodex.tvbox.tools.SToast;

/**
 * Short toasts (tools.SToast).
 */
public class ToastUtils {
	public static void show(int resId) {
		SToast.toastShort(resId);
	}

	public static void show(String msg) {
		SToast.toastShort(msg);
	}
}
