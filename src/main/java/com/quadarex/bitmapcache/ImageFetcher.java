/*
 * loadImage serves a memory-cache hit at once; otherwise it shows the placeholder and queues a job
 * on a two-thread pool. The job's fetch downloads the file into the disk folder if it isn't there
 * and decodes it with power-of-two subsampling. The bitmap is then put in the LRU cache and posted
 * to the view on the main thread. The view's tag holds the last URL requested for it, so a late
 * result for a reused view is dropped. addImageCache must run before loadImage or closeCache.
 */
package com.quadarex.bitmapcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the network into ImageViews off the UI thread, scaled down to about the
 * given size, through a memory cache and a disk cache (ImageCacheParams).
 */
public class ImageFetcher {
	private final int imageSize;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private int loadingImage;
	private LruCache<String, Bitmap> memCache;
	private File diskCacheDir;
	/**
	 * Read by the pool threads, hence volatile; while it is true, jobs that haven't started yet
	 * end without fetching.
	 */
	private volatile boolean exitTasksEarly = false;

	public ImageFetcher(Context context, int imageSize) {
		this.imageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void addImageCache(ImageCacheParams params) {
		memCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Entries are weighed in bytes, so the limit taken from ImageCacheParams is a byte
				// count.
				return value.getByteCount();
			}
		};
		diskCacheDir = params.diskCacheDir;
		diskCacheDir.mkdirs();
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	// 图片下载完即写入磁盘缓存，没有待写的内容
	public void flushCache() {
	}

	public void closeCache() {
		memCache.evictAll();
	}

	public void loadImage(final String url, final ImageView imageView) {
		Bitmap cached = memCache.get(url);
		if (cached != null) {
			imageView.setTag(url);
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(loadingImage);
		imageView.setTag(url);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (exitTasksEarly) {
					return;
				}
				final Bitmap bitmap = fetch(url);
				if (bitmap == null) {
					return;
				}
				memCache.put(url, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap fetch(String url) {
		// Files are named by url.hashCode(), so a URL maps to the same file across runs; a file
		// that already exists is decoded without a download.
		File file = new File(diskCacheDir, String.valueOf(url.hashCode()));
		try {
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				conn.disconnect();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass with inJustDecodeBounds reads only the image size and allocates no
			// pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			int sample = 1;
			// Doubles the sample while both sides would still be at least imageSize. Example:
			// 800x600 with imageSize 150 goes 1, 2, 4 (200x150) and stops, because 8 would give
			// 100x75.
			while (options.outWidth / (sample * 2) >= imageSize && options.outHeight / (sample * 2) >= imageSize) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap == null) {
				// A file that won't decode is removed, so the next request downloads it again
				// instead of failing on the same file.
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			// Any error, including one during a partly written download, removes the file so it
			// isn't treated as cached later.
			file.delete();
			return null;
		}
	}
}
