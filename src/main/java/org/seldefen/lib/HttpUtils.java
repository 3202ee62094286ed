/*
 * Runs HTTP requests and file downloads on a pool of three background threads shared by all
 * instances. Each call returns an HttpHandler at once and reports through a Delivery, which posts
 * callbacks to the main looper. A request goes through open, then checkStatus, and then either
 * readAll with charsetOf for text or a chunked copy loop for files. The handler's removed flag is
 * checked while reading and again before each callback runs. Each instance keeps its own GET
 * cache, which only getCached and putCached touch, both synchronized.
 */
package org.seldefen.lib;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.seldefen.lib.http.HttpHandler;
import org.seldefen.lib.http.RequestParams;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;

/**
 * The app's HTTP client. Requests run over HttpURLConnection on a small pool of background threads,
 * so the JVM's proxy settings (http.proxyHost / http.proxyPort) apply to every host; each callback
 * is posted to the main looper, in the order onLoading..., then onSuccess or onFailure.
 * A status of 300 or more is a failure. Text answers are decoded with the charset the response
 * names, else UTF-8. GET answers of an instance are kept for its cache expiry (60 s unless
 * configCurrentHttpCacheExpiry changes it; 0 turns the cache off).
 */
public class HttpUtils {
	private static final int TIMEOUT = 15 * 1000;
	private static final long DEFAULT_CACHE_EXPIRY = 60 * 1000;
	/**
	 * Minimum gap in ms between download progress callbacks, so a fast transfer posts about one
	 * onLoading per second, plus one when the count reaches the total.
	 */
	private static final long LOADING_RATE = 1000;

	private static final ExecutorService EXECUTOR;
	static {
		// Three threads at most, with an unbounded queue: execute never rejects, and a fourth
		// concurrent request waits for a free thread; allowCoreThreadTimeOut below lets even these
		// three end after 30 s idle.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadFactory() {
					private int count;

					// Synchronized because count is shared by every thread this factory creates;
					// daemon threads do not keep the process from exiting.
					public synchronized Thread newThread(Runnable r) {
						Thread t = new Thread(r, "HttpUtils #" + (++count));
						t.setDaemon(true);
						return t;
					}
				});
		executor.allowCoreThreadTimeOut(true);
		EXECUTOR = executor;
	}

	private long cacheExpiry = DEFAULT_CACHE_EXPIRY;
	/**
	 * Keyed by the URL string alone, so headers from RequestParams play no part: two GETs to one
	 * URL share an entry.
	 */
	private final Map<String, CacheEntry> cache = new HashMap<String, CacheEntry>();

	private static class CacheEntry {
		final String text;
		/**
		 * Absolute wall-clock time in ms; at or after it the entry is dropped on its next lookup.
		 */
		final long expires;

		CacheEntry(String text, long expires) {
			this.text = text;
			this.expires = expires;
		}
	}

	public HttpUtils() {
	}

	/** How long (ms) this instance reuses the answer of a GET to the same URL. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		// Affects only answers stored after the call, so entries already cached keep their old
		// expiry; zero or below stores nothing new.
		cacheExpiry = expiry;
		return this;
	}

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url,
			RequestCallBack<String> callBack) {
		return send(method, url, null, callBack);
	}

	public HttpHandler<String> send(final HttpRequest.HttpMethod method,
			final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final HttpHandler<String> handler = new HttpHandler<String>();
		final Delivery<String> delivery = new Delivery<String>(handler, callBack);
		EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					boolean get = method == HttpRequest.HttpMethod.GET;
					// A cache hit answers without opening any connection.
					String cached = get ? getCached(url) : null;
					if (cached != null) {
						delivery.success(cached);
						return;
					}
					HttpURLConnection conn = open(handler, method, url, params);
					try {
						checkStatus(conn);
						// The body is gathered whole and decoded once, so a multi-byte character
						// split across reads stays intact.
						String text = new String(readAll(handler, conn.getInputStream()),
								charsetOf(conn));
						// a request removed while its body was read has only part of it
						if (get && !handler.isRemoved()) {
							putCached(url, text);
						}
						delivery.success(text);
					} finally {
						conn.disconnect();
					}
				} catch (HttpException e) {
					delivery.failure(e, e.getMessage());
				} catch (Exception e) {
					// Other failures, such as a timeout or a malformed URL, are wrapped so
					// onFailure always receives an HttpException.
					delivery.failure(new HttpException(e), e.getMessage());
				}
			}
		});
		return handler;
	}

	/**
	 * GETs url into the file target (parent folders made, an existing file overwritten); the
	 * result is that file.
	 */
	public HttpHandler<File> download(final String url, final String target,
			final RequestCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		final Delivery<File> delivery = new Delivery<File>(handler, callBack);
		EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = open(handler, HttpRequest.HttpMethod.GET,
							url, null);
					try {
						checkStatus(conn);
						// This is -1 when the server sends no length; current then never equals
						// total inside the loop, and the check after it posts the final count.
						long total = conn.getContentLengthLong();
						File file = new File(target);
						File dir = file.getParentFile();
						if (dir != null && !dir.exists()) {
							dir.mkdirs();
						}
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buf = new byte[8192];
							long current = 0;
							long last = 0;
							int n;
							while ((n = in.read(buf)) != -1) {
								// A removed download stops here; the finally blocks still close
								// both streams and disconnect, and no callback follows.
								if (handler.isRemoved()) {
									return;
								}
								out.write(buf, 0, n);
								current += n;
								long now = System.currentTimeMillis();
								// Example with total 10000 and reads of 8192 then 1808: last
								// starts at 0, so the first chunk reports 8192; the second reports
								// because current equals total, and the check after the loop posts
								// nothing.
								if (now - last >= LOADING_RATE || current == total) {
									last = now;
									delivery.loading(total, current);
								}
							}
							if (current != total) {
								delivery.loading(total, current);
							}
						} finally {
							out.close();
							in.close();
						}
						delivery.success(file);
					} finally {
						conn.disconnect();
					}
				} catch (HttpException e) {
					delivery.failure(e, e.getMessage());
				} catch (Exception e) {
					delivery.failure(new HttpException(e), e.getMessage());
				}
			}
		});
		return handler;
	}

	private synchronized String getCached(String url) {
		CacheEntry e = cache.get(url);
		if (e == null) {
			return null;
		}
		// Nothing else prunes the map, so a stale entry stays until this lookup removes it.
		if (e.expires <= System.currentTimeMillis()) {
			cache.remove(url);
			return null;
		}
		return e.text;
	}

	private synchronized void putCached(String url, String text) {
		if (cacheExpiry > 0) {
			cache.put(url, new CacheEntry(text, System.currentTimeMillis() + cacheExpiry));
		}
	}

	private static HttpURLConnection open(HttpHandler<?> handler,
			HttpRequest.HttpMethod method, String url, RequestParams params)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		handler.setConnection(conn);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod(method.name());
		if (params != null) {
			for (String[] h : params.getHeaders()) {
				conn.addRequestProperty(h[0], h[1]);
			}
		}
		if (method == HttpRequest.HttpMethod.POST) {
			conn.setDoOutput(true);
			// A POST sends an empty body: the fixed length is 0 and closing the stream completes
			// it; RequestParams add only headers here.
			conn.setFixedLengthStreamingMode(0);
			conn.getOutputStream().close();
		}
		return conn;
	}

	private static void checkStatus(HttpURLConnection conn) throws IOException,
			HttpException {
		int code = conn.getResponseCode();
		// Codes outside 200–299 fail, with the code and reason phrase joined by a space as the
		// message.
		if (code < 200 || code >= 300) {
			throw new HttpException(code + " " + conn.getResponseMessage());
		}
	}

	private static String charsetOf(HttpURLConnection conn) {
		String type = conn.getContentType();
		if (type != null) {
			// Example: 'text/html; Charset="ISO-8859-1"' splits into two parts; the second,
			// lowercased, starts with charset=, and the text after those 8 characters, with quotes
			// stripped, gives ISO-8859-1.
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	private static byte[] readAll(HttpHandler<?> handler, InputStream in)
			throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// The removed flag is checked after each read, so cancelling returns the bytes read so
			// far rather than failing.
			while ((n = in.read(buf)) != -1 && !handler.isRemoved()) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Posts a request's callbacks to the main looper unless the request was removed. */
	private static class Delivery<T> {
		private final HttpHandler<T> handler;
		private final RequestCallBack<T> callBack;
		/**
		 * Bound to the main looper whichever thread builds it, so every callback runs on the UI
		 * thread.
		 */
		private final Handler main = new Handler(Looper.getMainLooper());

		Delivery(HttpHandler<T> handler, RequestCallBack<T> callBack) {
			this.handler = handler;
			this.callBack = callBack;
		}

		void loading(final long total, final long current) {
			post(new Runnable() {
				public void run() {
					callBack.onLoading(total, current, false);
				}
			});
		}

		void success(final T result) {
			post(new Runnable() {
				public void run() {
					callBack.onSuccess(new ResponseInfo<T>(result));
				}
			});
		}

		void failure(final HttpException error, final String msg) {
			post(new Runnable() {
				public void run() {
					callBack.onFailure(error, msg);
				}
			});
		}

		private void post(final Runnable r) {
			// A null callback makes every report a no-op.
			if (callBack == null || handler.isRemoved()) {
				return;
			}
			// Tested again when the post runs, because the request can be removed while the
			// message waits in the queue.
			main.post(new Runnable() {
				public void run() {
					if (!handler.isRemoved()) {
						r.run();
					}
				}
			});
		}
	}
}
