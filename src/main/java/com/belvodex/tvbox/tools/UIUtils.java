package com.belvodex.tvbox.tools;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Sizes of the real display in pixels, including any system decoration.
 */
public class UIUtils {

	public static int getRealWindowWidth(Context context) {
		return getRealMetrics(context).widthPixels;
	}

	public static int getRealWindowHeight(Context context) {
		return getRealMetrics(context).heightPixels;
	}

	private static DisplayMetrics getRealMetrics(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(dm);
		return dm;
	}
}
