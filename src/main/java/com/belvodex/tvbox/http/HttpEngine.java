/*
 * send issues a GET with a cache expiry of zero. On either outcome it first runs the done
 * listener. A cancelled request then gets onHttpRecvCancelled; any other answer is parsed through
 * HttpTagDispatch, or its failure is mapped to an HttpCode.
 */
package com.belvodex.tvbox.http;

import com.belvodex.tvbox.command.CommandRequest;
import com.belvodex.tvbox.command.HttpCallback;
import com.belvodex.tvbox.command.HttpTagDispatch;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;

/**
 * Sends a CommandRequest through the app's HttpUtils and hands the parsed answer, or the kind of
 * failure, to the callback on the main thread.
 */
public class HttpEngine {

	public enum HttpCode {
		/** The server could not be reached. */
		ERROR_NO_CONNECT,
		/** The server answered with an error status. */
		ERROR_SERVER,
		/** The answer could not be read as the expected model. */
		ERROR_DATA
	}

	/**
	 * Told when the request ends, whatever the outcome, before any callback runs.
	 */
	public interface Listener {
		void onDone();
	}

	public static void send(final CommandRequest request, final HttpCallback callback,
			final Listener done) {
		new HttpUtils().configCurrentHttpCacheExpiry(0).send(HttpRequest.HttpMethod.GET,
				request.getUrl(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Runs before any callback, so it still runs when the callback throws.
						done.onDone();
						// Cancellation is checked only once the answer arrives. The request is not
						// aborted; only its result is discarded.
						if (request.isCancelled()) {
							callback.onHttpRecvCancelled(request.getTag());
							return;
						}
						Object result;
						try {
							result = HttpTagDispatch.dispatch(request.getTag(), responseInfo.result);
						} catch (Exception e) {
							result = null;
						}
						if (result == null) {
							callback.onHttpRecvError(request.getTag(), HttpCode.ERROR_DATA,
									"bad answer");
						} else {
							callback.onHttpRecvOK(request.getTag(), result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						done.onDone();
						if (request.isCancelled()) {
							callback.onHttpRecvCancelled(request.getTag());
							return;
						}
						// An HttpException with a cause is reported as no connection, and one
						// without a cause as an error status from the server.
						callback.onHttpRecvError(request.getTag(),
								error.getCause() == null ? HttpCode.ERROR_SERVER
										: HttpCode.ERROR_NO_CONNECT, msg);
					}
				});
	}
}
