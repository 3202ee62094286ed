/*
 * Stand-in for the P2P streaming SDK (a native engine that serves channels on a local HTTP port,
 * not available here): it keeps the settings the player gives it and whether the engine was
 * started. No engine runs, so nothing serves the local port.
 */
package com.pplive.sdk;

public class MediaSDK {
	public static String logPath;
	public static String libPath;
	public static boolean logOn;
	public static int logLevel;

	private static boolean running;

	public static synchronized boolean startP2PEngine() {
		running = true;
		return running;
	}

	public static synchronized void stopP2PEngine() {
		running = false;
	}
}
