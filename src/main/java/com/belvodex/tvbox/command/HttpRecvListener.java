/*
 * Both methods carry the image type and the caller's tag, so one listener can tell its loads
 * apart.
 */
package com.belvodex.tvbox.command;

import android.graphics.Bitmap;

import com.belvodex.tvbox.model.ImageType;

/**
 * Answer of an image load, called on the main thread.
 */
public interface HttpRecvListener {
	void onImageRecvOK(ImageType type, Object tag, Bitmap bitmap);

	void onImageRecvError(ImageType type, Object tag, int errorCode);
}
