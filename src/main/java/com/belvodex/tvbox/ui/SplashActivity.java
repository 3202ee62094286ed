/*
 * Shows the launch image and, during a two-second wait, starts the upgrade and recommendation
 * requests and several background services. With a network, the wait is a delayed message to
 * SplashHandler, which calls handleStartupCode; that opens MainActivity and closes this page for
 * the three launch states it handles. Replies that come in before then shape the intent: upgrade
 * data is passed on, and a recommendation adds HAS_HOME. Without a network an error dialog shows
 * instead, and onRestart checks again when the page returns to the front.
 */
package com.belvodex.tvbox.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.api.ApiClient;
import com.belvodex.tvbox.command.HttpTagDispatch.HttpTag;
import com.belvodex.tvbox.common.CrashHandler;
import com.belvodex.tvbox.conf.service.ConfService;
import com.belvodex.tvbox.config.AppPreferences;
import com.belvodex.tvbox.config.LaunchState;
import com.belvodex.tvbox.http.HttpEngine.HttpCode;
import com.belvodex.tvbox.model.Commend;
import com.belvodex.tvbox.model.Splash;
import com.belvodex.tvbox.model.UpGrade;
import com.belvodex.tvbox.model.UpGradeData;
import com.belvodex.tvbox.module.poll.PollDataManager;
import com.belvodex.tvbox.task.TaskRunner;
import com.belvodex.tvbox.utils.BitmapUtils;
import com.belvodex.tvbox.utils.CacheDirUtils;
import com.belvodex.tvbox.utils.DialogUtils;
import com.belvodex.tvbox.utils.FileSender;
import com.belvodex.tvbox.utils.LogUtils;
import com.belvodex.tvbox.utils.NetworkUtils;
import com.belvodex.tvbox.utils.PageTracker;
import com.belvodex.tvbox.utils.SplashUtils;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {

	private ImageView splashImage;
	/**
	 * Filled by the upgrade reply; goToMain passes on whatever has arrived by then.
	 */
	private UpGradeData upgradeData;

	Dialog errorDialog = null;
	private Commend commend;
	/**
	 * Carries the single delayed message that ends the splash wait.
	 */
	private SplashHandler timeoutHandler = new SplashHandler(this);
	private static final int NETWORK_TIMEOUT_WHAT = 257;
	private String channelType = "wc";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PageTracker.getInstance().addActivity(this);
		setContentView(R.layout.splash_layout);
		initViews();
		loadSplashImage();
		requestUpgrade();
		// Starts the wait; the requests made around it run meanwhile, and their replies only count
		// if they land before it ends.
		checkNetworkAndProceed();
		ConfService.startUpdateService(getApplicationContext());
		CrashHandler.ayncUploadLog(getApplicationContext());
		PollDataManager.getInstance().initData();
		requestCommend();
		LogUtils.log("SplashActivity", " screen dp : " + getString(R.string.sw));
	}

	private void requestCommend() {
		TaskRunner.execute(ApiClient.getInstance().getCommendTask(channelType),
				this);
	}

	private void checkNetworkAndProceed() {
		// No timer is set without a network, so the splash stays until onRestart finds one.
		if (!NetworkUtils.isNetworkAvailable(SplashActivity.this)) {
			showNetworkErrorDialog();
		} else {
			timeoutHandler.sendEmptyMessageDelayed(NETWORK_TIMEOUT_WHAT, 2000L);
		}
	}

	private void showNetworkErrorDialog() {
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_network_error_view, null);
		errorDialog = DialogUtils.createDialog(this, view);

		Button previewBtn = (Button) view
				.findViewById(R.id.dialog_network_error_btn);
		previewBtn.setText(R.string.dialog_not_network_setting_btn_text);
		TextView contentTv = (TextView) view
				.findViewById(R.id.dialog_network_error_content_text_view);

		contentTv.setText(R.string.dialog_not_network_content_text);

		previewBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button opens the wireless settings, then the dialog closes.
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				if (v.getId() == R.id.dialog_network_error_btn) {

					SplashActivity.this.startActivity(intent);

				}

				if (errorDialog != null && errorDialog.isShowing()) {
					errorDialog.dismiss();
				}

			}
		});

		errorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						|| keyCode == KeyEvent.KEYCODE_MENU) {
					if (errorDialog != null) {
						errorDialog.dismiss();
					}
				}

				// Consumes every key; back and menu also close the dialog.
				return true;

			}
		});
		errorDialog.show();

	}

	private void initViews() {
		splashImage = (ImageView) findViewById(R.id.welcome_image);
	}

	/**
	 * 加载启动页图片：优先使用缓存，无缓存则使用默认
	 */
	private void loadSplashImage() {
		Splash splash = SplashUtils.getSplash();
		// A cached splash names a file in the cache directory; if it cannot be decoded, the
		// default drawable is used.
		if (splash != null && splash.getData() != null) {
			Bitmap bitmap = loadSplashBitmap(splash.getData());
			if (bitmap != null) {
				splashImage.setImageBitmap(bitmap);
				return;
			}
		}

		// The fallback sets the background, not the image.
		splashImage.setBackgroundResource(R.drawable.splash);
	}

	private Bitmap loadSplashBitmap(String fileName) {
		String path = CacheDirUtils.getFilePath(fileName);
		File file = new File(path);
		// A null result, when the file cannot be decoded, sends loadSplashImage to the default
		// drawable.
		return BitmapUtils.decodeFile(path, Bitmap.Config.ARGB_8888);
	}

	private void requestUpgrade() {
		TaskRunner.execute(
				ApiClient.getInstance().getUpgradeTask(channelType),
				this);
	}

	/**
	 * 根据启动状态码进入主页面
	 */
	final void handleStartupCode() {
		// A first install and a new version enter the main page and send cached files. A normal
		// start enters without sending. Any other state leaves the splash open.
		switch (LaunchState.getState()) {
		case LaunchState.FIRST_INSTALL:
		case LaunchState.NEW_VERSION:
			goToMain(true);
			break;

		case LaunchState.NORMAL:
			goToMain(false);
			break;
		}
	}

	private void goToMain(boolean sendFiles) {
		// 发送文件
		if (sendFiles) {
			// Sending runs on TaskRunner, so opening the main page does not wait for it.
			TaskRunner.post(new Runnable() {

				@Override
				public void run() {
					FileSender.sendFiles(CacheDirUtils.getCacheDir(), true);
				}
			});
		}

		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// Extras reflect only the replies received before the wait ended.
		if (upgradeData != null) {
			intent.putExtra("mUpGradeData", upgradeData);
		}
		if (commend != null) {
			intent.putExtra("HAS_HOME", true);
		}

		startActivity(intent);
		finish();
	}

	@Override
	public void onHttpRecvOK(HttpTag tag, Object result) {
		if (tag.equals(HttpTag.UPGRADE)) {
			UpGrade upGrade = (UpGrade) result;
			if (upGrade != null) {
				upgradeData = upGrade.getData();
				if (upgradeData != null) {
					// The voice switch setting is written only when the server value differs.
					if (AppPreferences.getVoiceSwitch() != upgradeData
							.getVoiceSwitch()) {
						AppPreferences.setVoiceSwitch(upgradeData.getVoiceSwitch());
					}
				}
			}
		}
		if (tag.equals(HttpTag.BELVODEX_TV_COMMEND)) {
			commend = (Commend) result;
			if (commend != null) {
				// The recommendation is stored as JSON in the home cache; keeping it in commend
				// also makes goToMain add HAS_HOME.
				String commendGson = new Gson().toJson(commend);
				AppPreferences.setHomeCache(commendGson);
			}
		}
	}

	@Override
	public void onHttpRecvError(HttpTag tag, HttpCode code, String errorMessage) {
	}

	@Override
	public void onHttpRecvCancelled(HttpTag tag) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the pending wait, so the main page does not open after the user leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK && timeoutHandler != null) {
			timeoutHandler.removeMessages(NETWORK_TIMEOUT_WHAT);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rechecks only when no wait is pending, such as after returning from the wireless
		// settings or after back cancelled the timer.
		if (timeoutHandler != null && !timeoutHandler.hasMessages(NETWORK_TIMEOUT_WHAT)) {
			checkNetworkAndProceed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Drawable drawable = splashImage.getDrawable();
		if (drawable != null) {
			// Clearing the callback unlinks the drawable from the view being destroyed.
			drawable.setCallback(null);
		}
		if (timeoutHandler != null) {
			timeoutHandler.removeMessages(NETWORK_TIMEOUT_WHAT);
		}
	}

	/** Opens the next page when the 2 s wait (what 257) is over. */
	static class SplashHandler extends Handler {
		/**
		 * A weak link, so a pending message does not keep a destroyed splash in memory.
		 */
		private final WeakReference<SplashActivity> activity;

		SplashHandler(SplashActivity activity) {
			this.activity = new WeakReference<SplashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SplashActivity splash = activity.get();
			// Skipped when the activity is gone or finishing, so a late message never opens the
			// main page from a closing splash.
			if (msg.what == NETWORK_TIMEOUT_WHAT && splash != null && !splash.isFinishing()) {
				splash.handleStartupCode();
			}
		}
	}
}
