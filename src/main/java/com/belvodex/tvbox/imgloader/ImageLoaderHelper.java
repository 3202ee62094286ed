/*
 * Connects native code to Universal Image Loader. display can be called from any thread and posts
 * a request to a handler on the main thread. That handler cancels a different URL still loading
 * for the same native ref, records the new request, and then gives a file path to loaderFinish. It
 * does this at once when the disk cache already has the file, or after the loader has fetched it.
 */
package com.belvodex.tvbox.imgloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

public class ImageLoaderHelper {
	private static final String TAG = "ImageLoaderHelper";
	public static final int DIPLAY = 1;
	/**
	 * Holds the latest request for each native ref and is used only inside handleMessage, which
	 * runs on the main thread. A newer request for the same ref replaces the older entry.
	 */
	private static HashMap<Long, NatvieImageAware> cacheAware = new HashMap<Long, NatvieImageAware>();
	public static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIPLAY:
				// 如果当前节点在加载其他资源，先取消，加载新的
				NatvieImageAware aware = (NatvieImageAware) msg.obj;
				NatvieImageAware old = cacheAware.get(aware.getNativeRef());
				if (old != null && old.getNativeRef() == aware.getNativeRef()) {
					String nowUrl = old.getUrl();
					// Only a different URL cancels the earlier task, so asking again for the same
					// URL leaves its download running.
					if (!nowUrl.equals(aware.getUrl())) {
						ImageLoader.getInstance().cancelDisplayTask(old);
					}
				}
				cacheAware.put(aware.getNativeRef(), aware);

				// 先尝试获取缓存，获取不到再加载
				String key = aware.getUrl();
				File file = ImageLoader.getInstance().getDiskCache().get(key);
				// On a disk hit the loader is skipped and the cached path goes straight to native
				// code.
				if (file != null && file.exists()) {
					loaderFinish(aware.getNatvieObject(),
							file.getAbsolutePath());
				} else {
					ImageLoader.getInstance().displayImage(key, aware, OPTIONS);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * It is read only when a message is handled, after class setup, so declaring it below the
	 * handler is fine. Disk caching is what lets setImageBitmap find the file afterwards.
	 */
	public static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).build();

	public static void display(long natvieObject, String url, long natvieRef) {
		mHandler.obtainMessage(DIPLAY,
				new NatvieImageAware(natvieObject, url, natvieRef))
				.sendToTarget();
	}

	public native static void loaderFinish(long nativeObject, String filePath);
	public native static void destory(long nativeObject);

}
