/*
 * For each request that HttpEngine sends, exactly one of the three methods is called, with the
 * request's tag, so one callback can serve several requests.
 */
package com.belvodex.tvbox.command;

import com.belvodex.tvbox.command.HttpTagDispatch.HttpTag;
import com.belvodex.tvbox.http.HttpEngine.HttpCode;

/**
 * Answer of a request run by TaskRunner, called on the main thread.
 */
public interface HttpCallback {
	void onHttpRecvOK(HttpTag tag, Object result);

	void onHttpRecvError(HttpTag tag, HttpCode code, String msg);

	void onHttpRecvCancelled(HttpTag tag);
}
