/*
 * Can be started with an offer or without one. With one, the version test runs on
 * DownloadThreadManager's thread; without one, the upgrade request goes through TaskRunner and its
 * answer is tested. The result is always posted to the main handler, which opens the screen if
 * needed. Every path ends in stopSelf.
 */
package com.belvodex.tvbox.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.belvodex.tvbox.api.ApiClient;
import com.belvodex.tvbox.command.HttpCallback;
import com.belvodex.tvbox.command.HttpTagDispatch.HttpTag;
import com.belvodex.tvbox.http.HttpEngine.HttpCode;
import com.belvodex.tvbox.model.UpGrade;
import com.belvodex.tvbox.model.UpGradeData;
import com.belvodex.tvbox.task.TaskRunner;
import com.belvodex.tvbox.ui.UpdateActivity;
import com.belvodex.tvbox.utils.ScreenUtils;

/**
 * The upgrade check: takes the offered version from the extra "upGradeData" (asks the server when
 * there is none) and, when it is newer than the installed one and has an APK URL, opens
 * UpdateActivity with it. cancelTask drops a check that has not opened it yet.
 */
public class CheckService extends Service implements HttpCallback {
	/**
	 * Static so cancelTask works without the running instance, and volatile because both the check
	 * thread and the main thread read it. Each start resets it.
	 */
	private static volatile boolean cancelled;

	/**
	 * Tied to the main looper, so the activity is started on the main thread whichever thread ran
	 * check.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static void cancelTask() {
		cancelled = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A start-only service: binding is refused by returning null.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		cancelled = false;
		final UpGradeData data = intent == null ? null : (UpGradeData) intent.getSerializableExtra("upGradeData");
		if (data == null) {
			TaskRunner.execute(ApiClient.getInstance().getUpgradeRequest("sz"), this);
		} else if (!DownloadThreadManager.getInstance().start(new Runnable() {
			@Override
			public void run() {
				check(data);
			}
		})) {
			// If a check thread is already running, this start only stops the service.
			stopSelf();
		}
		// The system does not restart the service if it is killed, so a pending check is lost with
		// the process.
		return START_NOT_STICKY;
	}

	/** Opens UpdateActivity for a newer version (on the main thread), then stops. */
	void check(final UpGradeData data) {
		boolean newer;
		try {
			// Version codes are compared as numbers: against installed 44, ver "45" opens the
			// screen and "44" does not. A null or non-numeric ver counts as not newer.
			newer = Integer.parseInt(data.getVer()) > ScreenUtils.getVersionCode()
					&& !TextUtils.isEmpty(data.getUrl());
		} catch (NumberFormatException e) {
			newer = false;
		}
		final boolean open = newer;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The flag is checked on the main thread just before opening, so a cancelTask that
				// arrives while the test runs still stops it.
				if (open && !cancelled) {
					Intent intent = new Intent(CheckService.this, UpdateActivity.class);
					// NEW_TASK is required to start an activity from a service context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("upGradeData", data);
					startActivity(intent);
				}
				stopSelf();
			}
		});
	}

	@Override
	public void onHttpRecvOK(HttpTag tag, Object result) {
		// result is an UpGrade because the request's tag is UPGRADE. A missing data object ends
		// the check.
		UpGradeData data = ((UpGrade) result).getData();
		if (data != null) {
			check(data);
		} else {
			stopSelf();
		}
	}

	@Override
	public void onHttpRecvError(HttpTag tag, HttpCode code, String msg) {
		stopSelf();
	}

	@Override
	public void onHttpRecvCancelled(HttpTag tag) {
		stopSelf();
	}
}
