/*
 * Static queries that reach the system through TvApplication.getInstance(), so they take no
 * Context but need the application to exist first. They cover the screen width and a scroll rate
 * derived from it, the app's version from PackageManager, and process and task checks through
 * ActivityManager.
 */
package com.belvodex.tvbox.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

import com.belvodex.tvbox.TvApplication;

import java.util.List;

/**
 * The screen's size, the installed version, and which of the app's screens are up.
 */
public class ScreenUtils {
	/** The width the scroll durations were tuned for. */
	private static final float BASE_WIDTH = 1280f;

	public static int getScreenWidth() {
		return TvApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	/** Milliseconds of scrolling per pixel, so a scroll over the same part of any screen takes as long. */
	public static float getRate() {
		// Example: a 1920-pixel-wide screen gives 1280 / 1920 ≈ 0.667 and a 1280 one gives exactly
		// 1; a width of 0 gives Infinity rather than an exception, since this is float division.
		return BASE_WIDTH / getScreenWidth();
	}

	public static int getVersionCode() {
		PackageInfo info = packageInfo();
		// The 0 here and the "" below are what callers get when the package info can't be read.
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName() {
		PackageInfo info = packageInfo();
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo packageInfo() {
		Context context = TvApplication.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/** Whether the app's process is the one in front. */
	public static boolean isForeground() {
		Context context = TvApplication.getInstance();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Only the process named exactly like the package counts; a null list or no
				// matching entry gives false.
				if (process.processName.equals(context.getPackageName())) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/** An upgrade may be offered only while the app is in front. */
	public static boolean isUpgradeAllowed() {
		return isForeground();
	}

	/** Whether the named activity is the top of the app's task. */
	public static boolean isActivityOnTop(String className) {
		for (ActivityManager.AppTask task : appTasks()) {
			// topActivity can be null, so it is checked before comparing; className must be the
			// fully qualified name, as ComponentName reports it.
			ComponentName top = task.getTaskInfo().topActivity;
			if (top != null && top.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the named activity is anywhere in the app's tasks. */
	public static boolean isActivityRunning(String className) {
		for (ActivityManager.AppTask task : appTasks()) {
			ComponentName top = task.getTaskInfo().topActivity;
			ComponentName base = task.getTaskInfo().baseActivity;
			// Checking the base as well as the top also finds an activity at the root of a task
			// that has others above it; an activity in the middle of a task is not found.
			if ((top != null && top.getClassName().equals(className))
					|| (base != null && base.getClassName().equals(className))) {
				return true;
			}
		}
		return false;
	}

	private static List<ActivityManager.AppTask> appTasks() {
		Context context = TvApplication.getInstance();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getAppTasks();
	}
}
