package com.belvodex.tvbox.tools;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageDisplayUtil {
	// 内存缓存 + 磁盘缓存
	public static final DisplayImageOptions DEFUALT = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	// 内存缓存 + 磁盘缓存，使用RGB_565
	public static final DisplayImageOptions HOME_ITEM = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	
	public static void display(String uri, ImageView imageView, DisplayImageOptions options) {
		display(uri, imageView,0,options);
	}

	/**
	 * Uses DEFUALT options and 0 as the fallback resource id.
	 */
	public static void display(String uri, ImageView imageView) {
		display(uri, imageView, 0);
	}

	public static void display(String uri, ImageView imageView,int errorid) {
		display(uri,imageView,errorid,DEFUALT);
	}
	/**
	 * The fallback defaultid shows while the image is not at hand (loading, empty uri or failed);
	 * otherwise the loader decides what the view shows.
	 */
	public static void display(String uri, ImageView imageView,final int defaultid, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(uri, imageView, new DisplayImageOptions.Builder().cloneFrom(options)
				.showImageOnLoading(defaultid).showImageForEmptyUri(defaultid).showImageOnFail(defaultid).build());

	}
}
