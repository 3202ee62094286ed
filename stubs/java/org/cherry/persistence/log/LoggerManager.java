/*
 * Stand-in for the org.cherry.persistence ORM (an outside library that is not served): hands the
 * library's messages (SQL it runs, schema changes) to the Log set by the app, while debug is on.
 */
package org.cherry.persistence.log;

public class LoggerManager {
	private static final LoggerManager INSTANCE = new LoggerManager();

	private volatile boolean mDebug;
	private volatile Log mLog;

	private LoggerManager() {
	}

	public static LoggerManager getInstance() {
		return INSTANCE;
	}

	public void setDebug(boolean debug) {
		mDebug = debug;
	}

	public void setLog(Log log) {
		mLog = log;
	}

	public void print(int level, String tag, String msg) {
		Log log = mLog;
		if (mDebug && log != null) {
			log.print(level, tag, msg);
		}
	}
}
