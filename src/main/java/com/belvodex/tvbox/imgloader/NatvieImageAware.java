/*
 * Lets Universal Image Loader load an image without a view, for native code. Each instance carries
 * a native object handle, a URL and a native ref. It ignores decoded bitmaps and passes the disk
 * cache path to ImageLoaderHelper.loaderFinish instead. When it is garbage-collected, it schedules
 * ImageLoaderHelper.destory for its native object on the helper's main-thread handler.
 */
package com.belvodex.tvbox.imgloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.File;

public class NatvieImageAware implements ImageAware{
	private final long natvieObject;
	private final String url;
	private final long natvieRef;
	private static final String TAG = "NatvieImageAware";
	
	public NatvieImageAware(long natvieObject, String url, long natvieRef) {
		this.natvieObject = natvieObject;
		this.natvieRef = natvieRef;
		this.url = url;
	}
	
	@Override
	public int getWidth() {
		// Reports a fixed 2 by 2 target size to the loader, the same as getHeight.
		return 2;
	}

	@Override
	public int getHeight() {
		return 2;
	}

	@Override
	public ViewScaleType getScaleType() {
		return ViewScaleType.FIT_INSIDE;
	}

	@Override
	public View getWrappedView() {
		return null;
	}

	@Override
	public boolean isCollected() {
		// Always false, so the loader never treats the target as gone.
		return false;
	}

	@Override
	public int getId() {
		// The cast keeps only the low 32 bits, so handles 0x100000005 and 0x5 both give id 5.
		return (int) natvieObject;
	}

	@Override
	public boolean setImageDrawable(Drawable drawable) {
		return false;
	}

	@Override
	public boolean setImageBitmap(Bitmap bitmap) {
		// 加载完成后回调缓存文件路径，不使用回调的bitmap
		File file = ImageLoader.getInstance().getDiskCache().get(url);
		// If the file is missing from the disk cache, nothing is sent to native code.
		if (file != null && file.exists()) {
			ImageLoaderHelper.loaderFinish(natvieObject, file.getAbsolutePath());
		}
		return false;
	}

	public long getNatvieObject() {
		return natvieObject;
	}

	public long getNativeRef() {
		return natvieRef;
	}

	public String getUrl() {
		return url;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// destory runs on the main thread 200 ms later, not on the finalizer thread.
		ImageLoaderHelper.mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ImageLoaderHelper.destory(natvieObject);
			}
		}, 200);
		
	}

}
