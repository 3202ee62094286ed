/*
 * Subclasses must supply onSuccess and onFailure; onLoading does nothing by default, HttpUtils
 * calls it only from download, and it always passes false for isUploading.
 */
package org.seldefen.lib.http.callback;

import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.exception.HttpException;

/**
 * Results of one request, delivered on the main thread.
 */
public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	/** Progress of a download: bytes received so far of total (-1 when the length is unknown). */
	public void onLoading(long total, long current, boolean isUploading) {
	}
}
