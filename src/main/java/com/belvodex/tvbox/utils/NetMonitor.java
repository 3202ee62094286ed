/*
 * A self-reposting Runnable on the main looper calls NetworkUtils.isConnected every 5 s between
 * start and stop, and passes each result to the listener on the main thread. The static helpers
 * don't use that loop.
 */
package com.belvodex.tvbox.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks the network every few seconds while started and tells the listener each result; also
 * says whether the interval between upgrade prompts has passed.
 */
public class NetMonitor {
	private static final long CHECK_INTERVAL = 5 * 1000;
	/** Time between two upgrade prompts. */
	private static final long PROMPT_INTERVAL = 24 * 60 * 60 * 1000L;

	public interface NetStatusListener {
		void onStatus(boolean connected);
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private NetStatusListener listener;
	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onStatus(NetworkUtils.isConnected(context));
			}
			// The next check is posted even when no listener is set, so polling goes on until stop
			// is called.
			handler.postDelayed(this, CHECK_INTERVAL);
		}
	};

	public NetMonitor(Context context) {
		this.context = context;
	}

	public void setListener(NetStatusListener listener) {
		this.listener = listener;
	}

	public void start() {
		// Removing the callback first means a second start doesn't leave two loops running; the
		// first check then runs at once.
		handler.removeCallbacks(check);
		handler.post(check);
	}

	public void stop() {
		handler.removeCallbacks(check);
	}

	public static boolean isTimeElapsed(long then, long now) {
		// Example: then 0 and now 86,400,000 give true; a now earlier than then gives a negative
		// gap and false.
		return now - then >= PROMPT_INTERVAL;
	}

	/** A variety show's issue, given as its date yyyyMMdd (20141115), written 2014-11-15. */
	public static String formatIssue(long issue) {
		return String.format(java.util.Locale.US, "%04d-%02d-%02d", issue / 10000, issue / 100 % 100,
				issue % 100);
	}
}
