/*
 * Runs the settings screen of a TV box app, which lets the user pick a video clarity level, see
 * and clear the cache size, read upgrade information and start an upgrade download. onCreate reads
 * any upgrade data passed in the launching intent, finds the views, wires click, focus and key
 * listeners, then fills the screen from SettingManager's SettingInfo and from the cache directory
 * sizes. When the intent carried no upgrade data, a server request is sent and its reply reaches
 * showUpgradeInfo through onHttpRecvOK. Focusing a left-hand row shows that row's detail panel and
 * hides the others. Clearing runs ClearCacheTask in the background, which then writes back into
 * cacheSize, the cache texts and the dialog.
 */
package com.belvodex.tvbox.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.api.ApiClient;
import com.belvodex.tvbox.command.HttpTagDispatch.HttpTag;
import com.belvodex.tvbox.download.CheckService;
import com.belvodex.tvbox.download.DownloadThreadManager;
import com.belvodex.tvbox.http.HttpEngine.HttpCode;
import com.belvodex.tvbox.model.SettingInfo;
import com.belvodex.tvbox.model.UpGrade;
import com.belvodex.tvbox.model.UpGradeData;
import com.belvodex.tvbox.module.player.PlayerActivity;
import com.belvodex.tvbox.system.listener.SettingChangeListener;
import com.belvodex.tvbox.system.observable.SettingManager;
import com.belvodex.tvbox.task.TaskRunner;
import com.belvodex.tvbox.tools.FileUtils;
import com.belvodex.tvbox.utils.CacheDirUtils;
import com.belvodex.tvbox.utils.DialogUtils;
import com.belvodex.tvbox.utils.FileSender;
import com.belvodex.tvbox.utils.LogUtils;
import com.belvodex.tvbox.utils.NetworkUtils;
import com.belvodex.tvbox.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 设置列表，比如清晰度、缓存以及升级等
 */
public class SettingsActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, SettingChangeListener {
	
	private RelativeLayout clarityDefaultItem;
	private RelativeLayout clarityLevel1Item;
	private RelativeLayout clarityLevel2Item;
	private ImageView clarityDefaultIcon;
	private ImageView clarityLevel1Icon;
	private ImageView clarityLevel2Icon;
	
	private RelativeLayout clarityLayout;
	private RelativeLayout cacheLayout;
	private RelativeLayout upgradeLayout;
	private RelativeLayout contactUsLayout;
	private RelativeLayout clearCacheLayout;
	
	private LinearLayout clarityLinearLayout;
	private LinearLayout cacheLinearLayout;
	private LinearLayout upgradeLinearLayout;
	private LinearLayout contactLinearLayout;
	
	private TextView clarityText;
	/**
	 * Package-visible, like clearCacheText, so ClearCacheTask can reset both after clearing.
	 */
	TextView cacheText;
	TextView clearCacheText;
	private TextView upgradeText;
	private TextView upgradeTitleText;
	private TextView upgradeContentText;
	private Button upgradeButton;
	
	/**
	 * Passed unchanged to the upgrade request; nothing in this class reassigns it.
	 */
	private String regionCode = "sz";
	private SettingInfo settingInfo;
	private SettingManager settingManager;
	/**
	 * Combined size of both caches in whole megabytes. It is package-visible so ClearCacheTask can
	 * set it to 0, and a value of 0 makes the clear-cache click do nothing.
	 */
	long cacheSize;
	/**
	 * Null until the intent or a server reply supplies it; a non-null value suppresses the request
	 * and is what CheckService receives.
	 */
	private UpGradeData upGradeData = null;

	/**
	 * Built once in initViews and made non-cancelable, so it stays up until ClearCacheTask
	 * dismisses it.
	 */
	private Dialog clearDialog = null;
	private View clearDialogView = null;
	private TextView clearDialogText;
	/**
	 * Set by showUpgradeInfo and read by onFocusChange to decide whether the upgrade panel may
	 * appear.
	 */
	private boolean hasNewVersion = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_layout);

		// Must run before initData, which displays this data, and before requestUpgradeInfo, which
		// tests it for null.
		loadUpgradeDataFromIntent(getIntent());
		initViews();
		// Depends on initViews having filled every field it touches.
		bindListeners();
		initData();
		// The upgrade request is sent only if the intent carried no upgrade data.
		requestUpgradeInfo();
	}

	private void loadUpgradeDataFromIntent(Intent intent) {
		if (intent != null) {
			upGradeData = (UpGradeData) intent
					.getSerializableExtra("setting_upgrade_data");
		}
	}

	private void initViews() {

		clarityLayout = (RelativeLayout) findViewById(R.id.layout_clarity);
		cacheLayout = (RelativeLayout) findViewById(R.id.layout_cache);
		upgradeLayout = (RelativeLayout) findViewById(R.id.layout_upgrade);
		contactUsLayout = (RelativeLayout) findViewById(R.id.layout_contact_us);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.layout_clearcache);
		
		clarityText = (TextView) findViewById(R.id.setting_text_clarity);
		cacheText = (TextView) findViewById(R.id.setting_text_cache);
		upgradeText = (TextView) findViewById(R.id.setting_text_upgrade);
		clearCacheText = (TextView) findViewById(R.id.tv_clear_cache);
		
		upgradeTitleText = (TextView) findViewById(R.id.settings_tv_upgrade_title);
		upgradeContentText = (TextView) findViewById(R.id.settings_tv_upgrade_content);
		upgradeButton = (Button) findViewById(R.id.settings_btn_upgrade);
		
		// Inflated once and reused each time the dialog is shown.
		clearDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_clear, null);
		clearDialogText = (TextView) clearDialogView
				.findViewById(R.id.dialog_clear_txt);
		clearDialog = DialogUtils.createDialog(this, clearDialogView, 6);
		clearDialog.setCancelable(false);
		
		clarityLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_clarity);
		cacheLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_cache);
		upgradeLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_upgrade);
		contactLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_contact_us);
		
		this.clarityDefaultItem = (RelativeLayout) findViewById(R.id.setting_item_clarity_default);
		this.clarityLevel1Item = (RelativeLayout) findViewById(R.id.setting_item_clarity_level1);
		this.clarityLevel2Item = (RelativeLayout) findViewById(R.id.setting_item_clarity_level2);
		
		this.clarityDefaultIcon = (ImageView) findViewById(R.id.setting_item_imageview_clarity_default);
		this.clarityLevel1Icon = (ImageView) findViewById(R.id.setting_item_imageview_clarity_level1);
		this.clarityLevel2Icon = (ImageView) findViewById(R.id.setting_item_imageview_clarity_level2);
		
		// Default marker before any saved level is applied; initData switches it for levels 1 and
		// 2.
		this.clarityDefaultIcon.setVisibility(View.VISIBLE);
	}
	
	private void bindListeners() {
		this.clarityDefaultItem.setOnClickListener(this);
		this.clarityLevel1Item.setOnClickListener(this);
		this.clarityLevel2Item.setOnClickListener(this);
		
		clarityLayout.setOnClickListener(this);
		cacheLayout.setOnClickListener(this);
		upgradeLayout.setOnClickListener(this);
		contactUsLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		upgradeButton.setOnClickListener(this);
		
		clarityDefaultItem.setOnFocusChangeListener(this);
		clarityLevel1Item.setOnFocusChangeListener(this);
		clarityLevel2Item.setOnFocusChangeListener(this);
		
		clarityLayout.setOnFocusChangeListener(this);
		cacheLayout.setOnFocusChangeListener(this);
		upgradeLayout.setOnFocusChangeListener(this);
		contactUsLayout.setOnFocusChangeListener(this);
		
		clarityLayout.setOnKeyListener(this);
		cacheLayout.setOnKeyListener(this);
		upgradeLayout.setOnKeyListener(this);
		contactUsLayout.setOnKeyListener(this);
	}

	private void initData() {
		settingManager = SettingManager.getInstance();
		// Paired with unregisterListener in onDestroy so SettingManager stops calling back into a
		// finished activity.
		this.settingManager.registerListener(this);
		this.settingInfo = SettingManager.getInstance().getSettingInfo();
		
		// With no data from the intent this call does nothing; the server reply fills the upgrade
		// views later.
		showUpgradeInfo(this.upGradeData);
		
		try {
			// 图片缓存与视频缓存的总大小（MB）
			cacheSize = FileSender.getFileSize(ImageLoader.getInstance()
					.getDiskCache().getDirectory());
			String cacheDir = CacheDirUtils.getCacheDir();
			cacheSize += FileSender.getFileSize(new File(cacheDir));
			// Integer division truncates, so 5,767,168 bytes (5.5 MB) shows as 5MB and anything
			// under 1 MB shows 0MB, which disables clearing.
			cacheSize = cacheSize / 1024 / 1024;
			cacheText.setText(cacheSize
					+ "MB");
			// The right arrow drawable is shown only when there is something to clear.
			if (cacheSize > 0) {
				clearCacheText.setText("清除缓存");
				cacheText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.menu_right_icon),
						null);
				cacheText.setCompoundDrawablePadding(10);
			} else {
				clearCacheText.setText("暂无缓存");
				cacheText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Levels outside 0 to 2 change neither the label nor the markers, leaving the default
		// marker visible from initViews.
		if (settingInfo != null){
			applyVideoQuality(settingInfo.getVideoQuality());
			final int level = settingInfo.getVideoLevel();
			if (level == 0) {
				clarityText.setText(getResources().getString(R.string.setting_clarity_default));
				clarityDefaultIcon.setVisibility(View.VISIBLE);
				clarityLevel1Icon.setVisibility(View.INVISIBLE);
				clarityLevel2Icon.setVisibility(View.INVISIBLE);
			} else if (level == 1) {
				clarityText.setText(getResources().getString(R.string.setting_clarity_level1));
				clarityDefaultIcon.setVisibility(View.INVISIBLE);
				clarityLevel1Icon.setVisibility(View.VISIBLE);
				clarityLevel2Icon.setVisibility(View.INVISIBLE);
			} else if (level == 2) {
				clarityText.setText(getResources().getString(R.string.setting_clarity_level2));
				clarityDefaultIcon.setVisibility(View.INVISIBLE);
				clarityLevel1Icon.setVisibility(View.INVISIBLE);
				clarityLevel2Icon.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void applyVideoQuality(int videoQuality) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each clarity item updates the label and the single visible marker, then saves the level
		// by writing it into the SettingInfo instance taken in initData.
		case R.id.setting_item_clarity_default: {
			clarityText.setText(getResources().getString(R.string.setting_clarity_default));
			clarityDefaultIcon.setVisibility(View.VISIBLE);
			clarityLevel1Icon.setVisibility(View.INVISIBLE);
			clarityLevel2Icon.setVisibility(View.INVISIBLE);
			settingInfo.setVideoLevel(0);
			settingManager.saveSettingInfo(settingInfo);
			break;
		}
		case R.id.setting_item_clarity_level1: {
			clarityText.setText(getResources().getString(R.string.setting_clarity_level1));
			clarityDefaultIcon.setVisibility(View.INVISIBLE);
			clarityLevel1Icon.setVisibility(View.VISIBLE);
			clarityLevel2Icon.setVisibility(View.INVISIBLE);
			settingInfo.setVideoLevel(1);
			settingManager.saveSettingInfo(settingInfo);
			break;
		}
		case R.id.setting_item_clarity_level2: {
			clarityText.setText(getResources().getString(R.string.setting_clarity_level2));
			clarityDefaultIcon.setVisibility(View.INVISIBLE);
			clarityLevel1Icon.setVisibility(View.INVISIBLE);
			clarityLevel2Icon.setVisibility(View.VISIBLE);
			settingInfo.setVideoLevel(2);
			settingManager.saveSettingInfo(settingInfo);
			break;
		}
		case R.id.layout_clearcache: {
			// The dialog is shown before the task starts, and the task's onPostExecute dismisses
			// it.
			if (cacheSize != 0) {
				String cacheDir = CacheDirUtils.getCacheDir();
				LogUtils.debug("cache", "cachDir = " + cacheDir);
				setClearDialogMessage(getString(R.string.setting_video_clear_txt));
				showClearDialog();
				// The task holds this activity and updates its views directly when it finishes.
				new ClearCacheTask(this,cacheDir).execute();
			}
			break;
		}
		case R.id.settings_btn_upgrade: {
			// Without a network connection the button does nothing.
			if (NetworkUtils.isNetworkAvailable(this)) {
				startUpgradeService();
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Package-visible so ClearCacheTask can close the dialog from onPostExecute.
	 */
	final void dismissClearDialog() {
		if (clearDialog != null) {
			clearDialog.dismiss();
		}
	}

	private void showClearDialog() {
		if (clearDialog != null) {
			clearDialog.show();
		}
	}

	private void setClearDialogMessage(String message) {
		if (clearDialogText != null) {
			clearDialogText.setText(message);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.settingManager.unregisterListener(this);
	}
	
	private void requestUpgradeInfo() {
		// This activity is passed as the callback, so the reply comes back through onHttpRecvOK
		// with tag UPGRADE.
		if (this.upGradeData == null) {
			TaskRunner.execute(ApiClient.getInstance().getUpgradeRequest(regionCode),this);
		}
	}
	
	private void startUpgradeService() {
		// Refreshes the download manager's state before asking whether a download may start.
		DownloadThreadManager.getInstance().refresh();
		// Starts CheckService only when the app is in the foreground, PlayerActivity is not on top
		// and the manager allows a download; the service gets the current upGradeData.
		if (ScreenUtils.isForeground() && !ScreenUtils.isActivityOnTop(PlayerActivity.class.getName())
				&& DownloadThreadManager.getInstance().canStartDownload()) {
			Intent intent = new Intent(this, CheckService.class);
			intent.putExtra("upGradeData", this.upGradeData);
			this.startService(intent);
		}
	}

	@Override
	public void onHttpRecvOK(HttpTag tag, Object obj) {
		// Replies with other tags are ignored, and a reply without data leaves the screen
		// unchanged.
		if (tag.equals(HttpTag.UPGRADE)) {
			final UpGrade data = (UpGrade) obj;
			UpGradeData upGradeData = data.getData();
			if (upGradeData != null) {
				showUpgradeInfo(upGradeData);
			}
		}
	}

	/**
	 * Stores the data, parses its version as an integer and shows the new version number with its
	 * change log. A newer version with a non-empty URL sets hasNewVersion and shows the current
	 * version with an arrow: version "105" against installed code 104 does this, while "104" shows
	 * "已是最新版本".
	 */
	private void showUpgradeInfo(UpGradeData upGradeData) {
		if (upGradeData != null){
			// Stored before parsing, so it is kept for CheckService even when the version fails to
			// parse.
			this.upGradeData = upGradeData;
			
			int versionCode = 0;
			
			if (this.upGradeData != null) {
				try {
					versionCode = Integer.parseInt(this.upGradeData.getVer());
					final String newVer = getString(R.string.setting_text_view_newversion,this.upGradeData.getVer());
					upgradeTitleText.setText(newVer);
					upgradeContentText.setText(this.upGradeData.getLog());
					
				} catch (Exception e) {
					e.printStackTrace();
					// A version that is not a number stops here, leaving hasNewVersion and
					// upgradeText as they were.
					return;
				}
				
				try {
					if (versionCode > ScreenUtils.getVersionCode() && !TextUtils.isEmpty(this.upGradeData.getUrl())){
						hasNewVersion = true;
						final String hintSt = getString(R.string.setting_text_view_currversion,ScreenUtils.getVersionName());
						upgradeText.setText(hintSt);
						upgradeText.setCompoundDrawablesWithIntrinsicBounds(null, null,
								getResources().getDrawable(R.drawable.menu_right_icon),
								null);
						upgradeText.setCompoundDrawablePadding(10);
					}else {
						hasNewVersion = false;
						upgradeText.setText("已是最新版本");
						upgradeText.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null,null);
					}
				} catch (Exception e) {
					
				}
			}
		}
	}

	@Override
	public void onHttpRecvError(HttpTag tag,
			HttpCode code, String msg) {
		super.onHttpRecvError(tag, code, msg);
	}

	@Override
	public void onHttpRecvCancelled(HttpTag tag) {
		super.onHttpRecvCancelled(tag);
	}

	@Override
	public void onSettingChanged(SettingInfo settingInfo) {
		// Called by SettingManager because initData registered this activity.
		applyVideoQuality(settingInfo.getVideoQuality());
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A focused row clears its selected flag, shows its own panel, hides the other three and
		// turns its label white; losing focus turns the label back to the secondary colour.
		switch (v.getId()) {
		case R.id.layout_clarity: {
			if (hasFocus) {
				clarityLayout.setSelected(false);
				clarityLinearLayout.setVisibility(View.VISIBLE);
				cacheLinearLayout.setVisibility(View.GONE);
				upgradeLinearLayout.setVisibility(View.GONE);
				contactLinearLayout.setVisibility(View.GONE);
				clarityText.setTextColor(getResources().getColor(R.color.white));
			}else {
				clarityText.setTextColor(getResources().getColor(R.color.sub_txt_color));
			}
			break;
		}
		case R.id.layout_cache: {
			if (hasFocus) {
				cacheLayout.setSelected(false);
				cacheLinearLayout.setVisibility(View.VISIBLE);
				clarityLinearLayout.setVisibility(View.GONE);
				upgradeLinearLayout.setVisibility(View.GONE);
				contactLinearLayout.setVisibility(View.GONE);
				cacheText.setTextColor(getResources().getColor(R.color.white));
			}else {
				cacheText.setTextColor(getResources().getColor(R.color.sub_txt_color));
			}
			break;
		}
		case R.id.layout_upgrade: {
			if (hasFocus) {
				upgradeLayout.setSelected(false);
				// The upgrade panel appears only when showUpgradeInfo found a newer version with a
				// download URL.
				if (hasNewVersion) {
					upgradeLinearLayout.setVisibility(View.VISIBLE);
				}else {
					upgradeLinearLayout.setVisibility(View.GONE);
				}
				clarityLinearLayout.setVisibility(View.GONE);
				cacheLinearLayout.setVisibility(View.GONE);
				contactLinearLayout.setVisibility(View.GONE);
				upgradeText.setTextColor(getResources().getColor(R.color.white));
			}else {
				upgradeText.setTextColor(getResources().getColor(R.color.sub_txt_color));
			}
			break;
		}
		// The contact row swaps panels but has no label whose colour changes.
		case R.id.layout_contact_us: {
			if (hasFocus) {
				contactLinearLayout.setVisibility(View.VISIBLE);
				cacheLinearLayout.setVisibility(View.GONE);
				upgradeLinearLayout.setVisibility(View.GONE);
				clarityLinearLayout.setVisibility(View.GONE);
			}
			break;
		}

		default:
			break;
		}
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// DPAD right marks the row selected, and onFocusChange clears that flag when the row
		// regains focus.
		switch (v.getId()) {
		case R.id.layout_clarity: {
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				clarityLayout.setSelected(true);
			}
			break;
		}
		case R.id.layout_cache: {
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                cacheLayout.setSelected(true);
            }
			break;
		}
		case R.id.layout_upgrade: {
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				upgradeLayout.setSelected(true);
			}
			break;
		}
		default:
			break;
		}
		
		// Returning false lets the key event continue, so normal focus movement still happens.
		return false;
	}

	/** Empties the cache folder and the image cache, then shows 0MB and closes the dialog. */
	static class ClearCacheTask extends AsyncTask<Void, Void, Void> {
		private final SettingsActivity activity;
		private final String dir;

		ClearCacheTask(SettingsActivity activity, String dir) {
			this.activity = activity;
			this.dir = dir;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// listFiles returns null when the path is missing or is not a directory, and then only
			// the image disk cache is cleared. Only the children are deleted; the directory itself
			// is kept.
			File[] files = new File(dir).listFiles();
			if (files != null) {
				for (File file : files) {
					FileUtils.deleteFile(file);
				}
			}
			// The disk cache is cleared here off the main thread; the memory cache is cleared
			// afterwards in onPostExecute.
			ImageLoader.getInstance().clearDiskCache();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the main thread, which lets it update the activity's views and
			// dialog directly.
			ImageLoader.getInstance().clearMemoryCache();
			activity.cacheSize = 0;
			activity.cacheText.setText("0MB");
			activity.cacheText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			activity.clearCacheText.setText("暂无缓存");
			activity.dismissClearDialog();
		}
	}
}
