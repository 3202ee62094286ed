/*
 * Android service that performs a single configuration update. onCreate marks it running, creates
 * a ConfManager on the serial AsyncTask executor, starts the request and puts the service in the
 * foreground. ConfManager stops the service once the request and any downloads have ended.
 */
package com.belvodex.tvbox.conf.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.belvodex.tvbox.R;

/**
 * 配置服务
 */
public class ConfService extends Service {
	private static final boolean DEBUG = false;
	private static final String TAG = ConfService.class.getSimpleName();

	/**
	 * Static so that startUpdateService skips starting a second run while one is active; reset in
	 * onDestroy.
	 */
	private static boolean isRunning = false;

	private ConfManager mUpdateManager;

	/** 运行服务 **/
	public static void startUpdateService(Context mContext) {
		if (!isRunning) {
			Intent updateSvr = new Intent(mContext, ConfService.class);
			mContext.startService(updateSvr);
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = true;
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				// 更新配置管理
				mUpdateManager = new ConfManager(ConfService.this);
				mUpdateManager.startUpdateConfData(ConfService.this);
				return null;
			};
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = getString(R.string.app_name);
		startForeground(0, notification);
	}

	public void onDestroy() {
		isRunning = false;
		if (mUpdateManager != null) {
			mUpdateManager = null;
		}
		super.onDestroy();
	}

	public boolean getRunning() {
		return isRunning;
	}

}
