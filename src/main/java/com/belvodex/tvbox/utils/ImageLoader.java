/*
 * A thin pass-through to ImageDisplayUtil: DEFAULT_OPTIONS is its DEFUALT options object, and
 * display forwards url, view and options unchanged.
 */
package com.belvodex.tvbox.utils;

import android.widget.ImageView;

import com.belvodex.tvbox.tools.ImageDisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Image display of the older screens (tools.ImageDisplayUtil).
 */
public class ImageLoader {
	public static final DisplayImageOptions DEFAULT_OPTIONS = ImageDisplayUtil.DEFUALT;

	public static void display(String url, ImageView view, DisplayImageOptions options) {
		ImageDisplayUtil.display(url, view, options);
	}
}
