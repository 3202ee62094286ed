/*
 * Holds the two values that ImageFetcher.addImageCache reads. memCacheSize starts at 5 MiB, and
 * setMemCacheSizePercent replaces it: 0.25 of a 64 MiB limit gives 16,777,216 bytes.
 */
package com.quadarex.bitmapcache;

import android.content.Context;

import java.io.File;

/**
 * Settings of the image cache: the disk folder (under the app's cache dir) and the memory cache
 * size as a share of the app's memory.
 */
public class ImageCacheParams {
	File diskCacheDir;
	int memCacheSize = 5 * 1024 * 1024;

	public ImageCacheParams(Context context, String uniqueName) {
		diskCacheDir = new File(context.getCacheDir(), uniqueName);
	}

	public void setMemCacheSizePercent(Context context, float percent) {
		memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
	}
}
