package com.belvodex.tvbox.task;

import com.belvodex.tvbox.command.CommandRequest;
import com.belvodex.tvbox.command.HttpCallback;
import com.belvodex.tvbox.http.HttpEngine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs requests off the main thread (their callbacks come back on it) and plain background work.
 */
public class TaskRunner {
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
	private static final AtomicInteger RUNNING = new AtomicInteger();

	public static void execute(CommandRequest request, HttpCallback callback) {
		RUNNING.incrementAndGet();
		HttpEngine.send(request, callback, new HttpEngine.Listener() {
			@Override
			public void onDone() {
				RUNNING.decrementAndGet();
			}
		});
	}

	/** Whether a request is still waiting for its answer. */
	public static boolean isRunning() {
		return RUNNING.get() > 0;
	}

	/** Runs the work on a background thread, one piece after another. */
	public static void post(Runnable runnable) {
		WORKER.execute(runnable);
	}
}
