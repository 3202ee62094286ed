/*
 * Holds the one thread it started. A thread that has finished counts as gone, so a new one may
 * start.
 */
package com.belvodex.tvbox.download;

/**
 * Runs the upgrade check (CheckService's task) on its own thread, one at a time.
 */
public class DownloadThreadManager {
	private static final DownloadThreadManager INSTANCE = new DownloadThreadManager();

	private Thread thread;

	public static DownloadThreadManager getInstance() {
		return INSTANCE;
	}

	/** Forgets a task that has ended. */
	public synchronized void refresh() {
		if (thread != null && !thread.isAlive()) {
			thread = null;
		}
	}

	/** Whether no task is running. */
	public synchronized boolean canStartDownload() {
		return thread == null || !thread.isAlive();
	}

	public boolean canDownload() {
		refresh();
		return canStartDownload();
	}

	/**
	 * Synchronized together with canStartDownload, so two callers cannot both see no thread and
	 * each start one.
	 */
	synchronized boolean start(Runnable task) {
		if (!canStartDownload()) {
			return false;
		}
		thread = new Thread(task, "upgrade-check");
		thread.start();
		return true;
	}
}
