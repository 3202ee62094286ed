/*
 * Runs the home screen: a recommendation page at the top and a channel grid below it, both inside
 * one scroll view, along with network status and upgrade checks. On create it shows any cached
 * home JSON at once. It then requests fresh home data through TaskRunner unless the intent flag
 * HAS_HOME is set and the cache parsed. Results come back to onHttpRecvOK and onHttpRecvError. The
 * first home payload that differs from the current one builds the channel grid and starts the
 * upgrade check, and later differing payloads only refresh the cache and rebind the page. A
 * NetMonitor and a connectivity receiver update the network icon and may show an error dialog or
 * reload the home data.
 */
package com.belvodex.tvbox.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlarix.fqplayer.HttpServer;
import com.belvodex.tvbox.R;
import com.belvodex.tvbox.api.ApiClient;
import com.belvodex.tvbox.command.HttpTagDispatch;
import com.belvodex.tvbox.command.HttpTagDispatch.HttpTag;
import com.belvodex.tvbox.config.AppConfig;
import com.belvodex.tvbox.config.AppPreferences;
import com.belvodex.tvbox.download.CheckService;
import com.belvodex.tvbox.download.DownloadThreadManager;
import com.belvodex.tvbox.http.HttpEngine.HttpCode;
import com.belvodex.tvbox.model.ChannelItem;
import com.belvodex.tvbox.model.Commend;
import com.belvodex.tvbox.model.CommendItem;
import com.belvodex.tvbox.model.UpGrade;
import com.belvodex.tvbox.model.UpGradeData;
import com.belvodex.tvbox.module.collection.ui.CollectionActivity;
import com.belvodex.tvbox.module.detail.DetailActivity;
import com.belvodex.tvbox.module.history.ui.HistoryActivity;
import com.belvodex.tvbox.module.player.PlayerActivity;
import com.belvodex.tvbox.module.poll.PollDataManager;
import com.belvodex.tvbox.module.search.SearchActivity;
import com.belvodex.tvbox.module.zhuanti.ZhuanTiMainActivity;
import com.belvodex.tvbox.receiver.NetStatusReceiver;
import com.belvodex.tvbox.task.TaskRunner;
import com.belvodex.tvbox.ui.adapter.ChannelAdapter;
import com.belvodex.tvbox.ui.view.AbsHomePageView;
import com.belvodex.tvbox.ui.view.ChannelGridView;
import com.belvodex.tvbox.ui.view.HomePageContainer;
import com.belvodex.tvbox.ui.view.HomePageView;
import com.belvodex.tvbox.ui.view.SmoothScrollView;
import com.belvodex.tvbox.utils.CacheDirUtils;
import com.belvodex.tvbox.utils.ChannelHelper;
import com.belvodex.tvbox.utils.ChannelUtils;
import com.belvodex.tvbox.utils.DialogUtils;
import com.belvodex.tvbox.utils.LogUtils;
import com.belvodex.tvbox.utils.NetMonitor;
import com.belvodex.tvbox.utils.NetworkUtils;
import com.belvodex.tvbox.utils.PageTracker;
import com.belvodex.tvbox.utils.ScreenUtils;
import com.belvodex.tvbox.utils.ToastUtils;
import com.google.gson.Gson;
import com.quadarex.videoplayer.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 入口及分类页面
 */
public class MainActivity extends BaseActivity implements PollDataManager.OnChannelPreparedListener, AbsHomePageView.OnFocusMoveListener, AbsHomePageView.OnHomePageItemClickListener {

	/**
	 * Sent with the home and upgrade requests, and passed as the "fp" extra to the screens opened
	 * from the home page.
	 */
	String fromPage = "sy";
	SmoothScrollView scrollView = null;
	TextView timeView = null;
	private ImageView netIconView = null;
	private ChannelGridView channelGrid = null;
	ProgressBar loadingBar = null;
	/**
	 * Last accepted home payload, which stays null until cached or fetched data is handled.
	 * Several null checks on it decide whether to show the loading bar, show the error dialog, or
	 * run the first-time setup.
	 */
	private Commend commend = null;
	ChannelAdapter channelAdapter = null;
	private NetMonitor statusTicker = null;
	private NetStatusReceiver netStatusReceiver = null;
	Dialog errorDialog = null;
	UpGradeData upGradeData = null;
	/** 判断是否程序是不是退出可用 */
	private long lastBackPressTime = 0;
	/**
	 * Grid position last selected, or INVALID_POSITION after the grid reports that nothing is
	 * selected.
	 */
	int itemIndex = 0;
	private Handler uiHandler = new Handler();
	HomePageView homePage;
	private HomePageContainer homePageContainer;
	ImageView upArrowView, downArrowView;
	String latestVersion;

	PollDataManager pollManager;

	/**
	 * super is not called, so nothing, including view state, is written to the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main);
		readUpGradeFromIntent();
		initViews();
		setupListeners();

		pollManager = PollDataManager.getInstance();

		// Registers for channel callbacks 1100 ms after creation and skips this if the activity is
		// already finishing; onDestroy removes the listener again.
		uiHandler.postDelayed(new Runnable() {
			public void run() {
				if (!MainActivity.this.isFinishing())
					pollManager.addOnChannelPreparedListener(MainActivity.this);
			}
		}, 1100);
	}

	/**
	 * The callback is accepted but has no effect here.
	 */
	@Override
	public void onChannelPrepared(PollDataManager manager) {
	}

	private void readUpGradeFromIntent() {
		// Upgrade data handed over by the launching screen; when present, the first home payload
		// calls checkUpgrade directly instead of requesting upgrade info.
		upGradeData = (UpGradeData) getIntent().getSerializableExtra("mUpGradeData");
	}

	protected void initViews() {
		homePageContainer = (HomePageContainer) findViewById(R.id.home_page_container);

		homePage = homePageContainer.getHomePage();
		homePage.setOnFocusMoveListener(this);
		homePage.setOnHomePageItemClickListener(this);
		upArrowView = (ImageView) findViewById(R.id.home_up_arrow_imageview);
		downArrowView = (ImageView) findViewById(R.id.home_down_arrow_imageview);
		scrollView = (SmoothScrollView) findViewById(R.id.main_scroll_view);
		timeView = (TextView) findViewById(R.id.main_text_view_time);
		netIconView = (ImageView) findViewById(R.id.main_img_net);

		channelGrid = (ChannelGridView) findViewById(R.id.main_grid_button);
		channelGrid.setSelector(R.color.color_transparent);
		loadingBar = (ProgressBar) findViewById(R.id.progress_bar_loading);

		statusTicker = new NetMonitor(this);
		netStatusReceiver = new NetStatusReceiver();

		// Stores the installed version code before any request is made.
		AppConfig.setVersionCode(ScreenUtils.getVersionCode());
		registerNetReceiver(netStatusReceiver);
		loadStrings();

		// When HAS_HOME is true and the cached JSON parses, no request is sent at start; otherwise
		// fresh data is loaded.
		boolean hasHome = getIntent().getBooleanExtra("HAS_HOME", false);
		String homeData = AppPreferences.getHomeCache();
		Commend homeCache = null;
		if (!TextUtils.isEmpty(homeData)) {
			try {
				Gson gson = new Gson();
				// Cached JSON goes through the same path as network data, so the screen fills
				// before any request returns. A parse failure is only logged.
				homeCache = gson.fromJson(homeData, Commend.class);
				handleCommendData(homeCache);
			} catch (Exception e) {
				LogUtils.error("MainActivity", e.getMessage(), e);
			}
		}
		if (!hasHome || homeCache == null) {
			loadHomeData();
		}
	}

	private void loadStrings() {
		networkErrorText = getString(R.string.dialog_network_error_content_text);
		retryBtnText = getString(R.string.dialog_network_error_retry_btn_text);
		notNetworkText = getString(R.string.dialog_not_network_content_text);
		notNetworkBtnText = getString(R.string.dialog_not_network_setting_btn_text);
	}

	/**
	 * 加载首页信息
	 */
	void loadHomeData() {
		// The bar is only scheduled while nothing is shown yet, so a refresh over cached content
		// stays silent.
		if (commend == null)
			toggleLoading(true);
		requestHomeData();
	}

	private void registerNetReceiver(NetStatusReceiver netReceiver) {
		// Listens for connectivity changes; the receiver is unregistered in onDestroy.
		IntentFilter statusFilter = new IntentFilter();
		statusFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver, statusFilter);
	}

	private void unregisterNetReceiver() {
		if (netStatusReceiver != null)
			unregisterReceiver(netStatusReceiver);
		// Cleared so that a second call does not unregister the receiver twice.
		netStatusReceiver = null;
	}

	private void stopStatusTicker() {
		if (statusTicker != null)
			statusTicker.stop();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		event.getKeyCode();
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 显示频道列表
	 * @param data
	 */
	private void showChannels(List<ChannelItem> data) {
		// Built only once, from setupChannelList on the first home payload, with the settings item
		// already appended.
		channelAdapter = new ChannelAdapter(this, channelGrid);
		channelGrid.setAdapter(channelAdapter);
		channelAdapter.setData(data);
		channelAdapter.notifyDataSetChanged();

		// Signals that the grid lies below the home page.
		downArrowView.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置网络状图标资源
	 * @param iconId
	 */
	private void setNetIconRes(int iconId) {
		if (netIconView != null) {
			netIconView.setBackgroundResource(iconId);
		}
	}

	private void setupListeners() {
		channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks are ignored while the loading bar is visible.
				if (loadingBar.getVisibility() != View.VISIBLE) {
					ChannelItem tag = (ChannelItem) view.getTag();

					if (tag != null) {
						// Id "1000" marks the settings item from createSettingChannel; any other
						// channel opens the same live player, whichever one was picked.
						if (tag.getChannelId().equals("1000"))
							startActivity(new Intent(MainActivity.this, SettingsActivity.class));
						else
							startLivePlayer();
					}
				}
			}
		});
		channelGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the adapter's highlight in step with the grid selection.
				if (position >= 0 && channelAdapter != null) {
					itemIndex = position;
					channelAdapter.setSelectedPosition(position);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if (channelAdapter != null) {
					channelAdapter.setSelectedPosition(AdapterView.INVALID_POSITION);
					itemIndex = AdapterView.INVALID_POSITION;
				}
			}
		});
		channelGrid.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) { // 捕获按键事件
				// Volume keys, and ENTER on a cell (which opens its screen here), are consumed by the
				// grid. All other keys return false so the grid's default handling still runs.
				case KeyEvent.KEYCODE_VOLUME_UP:
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					return true;
				case KeyEvent.KEYCODE_DPAD_UP:
					// A press on the first row (position below the column count, e.g. position 3
					// with 5 columns) hands focus back to the home page and scrolls to the top.
					// The key is not consumed here.
					if (event.getAction() == KeyEvent.ACTION_DOWN && channelGrid.getSelectedItemPosition() < channelGrid.getNumColumns()) {
						setGridFocusable(false);
						upArrowView.setVisibility(View.INVISIBLE);
						downArrowView.setVisibility(View.VISIBLE);
						scrollView.smoothScrollTo(0);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					if (event.getAction() == KeyEvent.ACTION_DOWN && channelGrid.getSelectedView() != null) {
						ChannelItem tag = (ChannelItem) channelGrid.getSelectedView().getTag();

						if (tag != null) {
							if (tag.getChannelId().equals("1000"))
								startActivity(new Intent(MainActivity.this, SettingsActivity.class));
							else
								startLivePlayer();
						}
						return true;
					}
					break;
				}
				return false;
			}
		});

		// Polled status: a lost connection raises the dialog only if nothing is displayed yet, but
		// the icon always changes.
		statusTicker.setListener(new NetMonitor.NetStatusListener() {

			@Override
			public void onStatus(boolean connected) {
				if (connected) {
					setNetIconRes(R.drawable.icon_net_good);
				} else {
					if (commend == null || homePage.isEmpty())
						showNetworkErrorDialog(notNetworkBtnText, notNetworkText);
					setNetIconRes(R.drawable.icon_net_error);
				}
			}

		});
		statusTicker.start();
		// Broadcast status: going offline always shows the dialog, and coming back reloads only
		// when channels are already shown and no task is running.
		netStatusReceiver.setListener(new NetStatusReceiver.NetListener() {
			public void onNetworkOff() {
				showNetworkErrorDialog(notNetworkBtnText, notNetworkText);
				setNetIconRes(R.drawable.icon_net_error);
			}

			public void onNetworkOn() {
				LogUtils.info("MainActivity", "onNetworkOn");
				setNetIconRes(R.drawable.icon_net_good);
				if (MainActivity.this.channelGrid != null
						&& MainActivity.this.channelGrid.getChildCount() > 0 && !TaskRunner.isRunning()) {
					// Reloading with data already shown is harmless, because handleCommendData
					// ignores a payload whose JSON is identical.
					MainActivity.this.loadHomeData();
				}
			}

			@Override
			public void onNetworkWifi() {

			}
		});
	}

	private void setGridFocusable(boolean enabled) {
		// The grid only takes focus after moveDown, so d-pad moves stay on the home page until
		// then.
		if (channelGrid != null) {
			channelGrid.setFocusable(enabled);
			channelGrid.setFocusableInTouchMode(enabled);
		}
	}

	/**
	 * 进入播放页面。
	 */
	void startLivePlayer() {
		PageTracker.getInstance().onEvent(MainActivity.this, "startLive");
		startActivity(new Intent(this, VideoPlayerActivity.class));
	}

	/**
	 * 显示网络错误信息对话框
	 * @param btnText
	 * @param msg
	 */
	private void showNetworkErrorDialog(String btnText, String msg) {
		// Dismisses the previous dialog so that at most one is open.
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}
		final View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_network_error_view, null);
		errorDialog = DialogUtils.createDialog(this, inflate);

		Button retryBtn = (Button) inflate.findViewById(R.id.dialog_network_error_btn);
		retryBtn.setText(btnText);
		TextView textView = (TextView) inflate.findViewById(R.id.dialog_network_error_content_text_view);
		textView.setText(msg);
		retryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline, the button opens Wi‑Fi settings; online, it reloads only if nothing has
				// loaded yet.
				if (!NetworkUtils.isConnected(MainActivity.this)) {
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
				} else if (commend == null) {
					loadHomeData();
				}
			}
		});
		errorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// D-pad keys are consumed here, so the focus stays on the button. Every other key,
				// including Enter/Center (which press the button) and Back, gets default dialog handling.
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					return true;
				default:
					return false;
				}
			}
		});
		errorDialog.show();
	}

	private void toggleLoading(boolean isLoading) {
		// The show message is delayed 1000 ms, so a response that arrives sooner cancels it before
		// the bar appears. Removing pending messages first keeps only one queued.
		if (isLoading) { // 当显示时，延时显示加载进度条
			loadingHandler.removeMessages(loadingMsgWhat);
			loadingHandler.sendEmptyMessageDelayed(loadingMsgWhat, 1000);
		} else { // 隐藏时，则直接取消显示
			loadingHandler.removeMessages(loadingMsgWhat);
			if (loadingBar != null)
				loadingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Message code shared by toggleLoading and loadingHandler.
	 */
	private final int loadingMsgWhat = 200;
	Handler loadingHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == loadingMsgWhat && loadingBar != null) {
				loadingBar.setVisibility(View.VISIBLE);
			}
		};
	};

	private void clearChannelAdapter() {
		if (channelAdapter != null)
			channelAdapter.release();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private boolean stopped;

	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
		// Cancels the upgrade service task whenever the screen leaves the foreground.
		CheckService.cancelTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops polling, drops the receiver and releases the grid adapter and home page before
		// leaving the channel listener.
		stopStatusTicker();
		unregisterNetReceiver();
		clearChannelAdapter();
		homePage.onDestroy();
		pollManager.removeOnChannelPreparedListener(this);
	}

	private void requestUpGrade() {
		// Both requests pass this activity as the callback, so their results return through
		// onHttpRecvOK or onHttpRecvError.
		TaskRunner.execute(ApiClient.getInstance().getUpgradeRequest(fromPage), this);
	}

	private void requestHomeData() {
		TaskRunner.execute(ApiClient.getInstance().getHomeRequest(fromPage), this);
	}

	private void bindHomeData() {
		homePage.setData(commend.getData());
	}

	/**
	 * 加载并显示频道列表，末尾加入设置项
	 */
	private void setupChannelList() {
		// When filtering removes channels, the filtered list is shown; otherwise the original list
		// is used. The settings item is appended last in either case. Example: 6 channels with 2
		// unavailable gives 4 channels plus settings. An empty list makes the filter return null,
		// so only the settings item is shown.
		List<ChannelItem> channelList = ChannelUtils.getChannelList();
		if (channelList != null) {
			List<ChannelItem> filterChannelList = filterAvailableChannels(channelList);
			if (filterChannelList != null && filterChannelList.size() != channelList.size()) {
				// 加入设置节目
				filterChannelList.add(createSettingChannel());
				showChannels(filterChannelList);
			} else {
				channelList.add(createSettingChannel());
				showChannels(channelList);
			}
		}
	}
	
	private List<ChannelItem> filterAvailableChannels(List<ChannelItem> channelList) {
		// Returns null for a null or empty list and never returns an empty one.
		if (channelList==null || channelList.size()==0) return null;
		
		final int size = channelList.size();
		
		ChannelItem tag;
		List<ChannelItem> availableList = new ArrayList<ChannelItem>();
		for (int i = 0; i < size; i++) {
			tag = channelList.get(i);
			if (isChannelAvailable(tag))
				availableList.add(tag);
		}
		
		return availableList;
	}
	
	private boolean isChannelAvailable(ChannelItem channel) {
		// A channel counts as available if ChannelHelper knows its id, or else if a locally cached
		// file for its icon exists.
		if (ChannelHelper.indexOf(channel.getChannelId())==-1) { // 返回-1时，判断缓存Icon是否存在
			String localIconPath = CacheDirUtils.getCachedFilePath(channel.getIcon());
			File iconFile = new File(localIconPath);
			if (TextUtils.isEmpty(localIconPath) || !iconFile.exists()) {
				return false;
			}
			
		}
		
		return true;
	}
	
	private ChannelItem createSettingChannel() {
		ChannelItem tag = new ChannelItem();
		tag.setChannelId("1000");
		tag.setChannelName(getString(R.string.main_setting));
		return tag;
	}

	@Override
	public void onHttpRecvOK(HttpTagDispatch.HttpTag tag, final Object result) {
		if (!this.isFinishing()) {
			if (tag.equals(HttpTag.BELVODEX_TV_COMMEND)) {
				handleCommendData(result);
			} else if (tag.equals(HttpTag.UPGRADE)) {
				UpGrade up = (UpGrade) result;
				if (up != null) {
					upGradeData = up.getData();

					// The voice switch is written only when it differs from the stored value.
					if (upGradeData != null && AppPreferences.getVoiceSwitch() != upGradeData.getVoiceSwitch()) {
						AppPreferences.setVoiceSwitch(upGradeData.getVoiceSwitch());
					}

					checkUpgrade();
				}
			}
		}
	}

	/**
	 * Compares payloads by their Gson JSON, so a repeat of the cached or current data changes
	 * nothing. A new payload is cached, runs first-time setup if none was held before, and then
	 * becomes current and is bound to the page. Network results must be Commend instances because
	 * of the cast below.
	 */
	private void handleCommendData(Object result) {
		if (result != null) {
			Gson gson = new Gson();
			String data = gson.toJson(result);

			if (commend != null
					&& data.equals(gson.toJson(commend))) {
				LogUtils.debug("MainActivity", " home data equals true ");
			} else {
				AppPreferences.setHomeCache(data);

				if (commend == null) { // 第一次加载时，才绑定频道
					setupChannelList();
					// Without upgrade data from the intent, it is fetched once; its response runs
					// checkUpgrade.
					if (upGradeData == null) {
						requestUpGrade();
					} else
						checkUpgrade();
				}

				commend = (Commend) result;
				toggleLoading(false);

				bindHomeData();
			}
		}
	}

	private String networkErrorText;
	String retryBtnText;
	private String notNetworkText;
	String notNetworkBtnText;

	@Override
	public void onHttpRecvError(HttpTagDispatch.HttpTag tag, HttpCode errcode, String msg) {
		if (!this.isFinishing()) {
			toggleLoading(false);
			if (tag.equals(HttpTag.BELVODEX_TV_COMMEND)) {
				if (commend == null) {
					if (NetworkUtils.isConnected(this))
						showNetworkErrorDialog(retryBtnText, networkErrorText);
					else
						showNetworkErrorDialog(notNetworkBtnText, notNetworkText);
				} else {
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadHomeData();
						}
					}, 3000);
					LogUtils.info("MainActivity", "retry home data");
				}
			}
		}
	}

	@Override
	public void onHttpRecvCancelled(HttpTag tag) {

	}

	/**
	 * Three paths start the upgrade service: a forced update newer than the installed build; a
	 * server version newer than the saved version; or a version newer than the installed build
	 * whose tip interval has elapsed, or for which no tip time is recorded, and whose URL is set.
	 * Example: installed 10, server 12, force "0" and no saved version or tip time reach the third
	 * path and start the service if the URL is set. Any parse failure is caught and the remaining
	 * steps are skipped.
	 */
	private void checkUpgrade() {
		try {
			if (upGradeData != null) {
				AppPreferences
						.setYmSwitch(upGradeData.getYmSwitch());
				PageTracker.getInstance().applySwitch();
				if (!TextUtils.isEmpty(upGradeData.getCpuConf()))
					AppPreferences
							.setCpuConf(upGradeData.getCpuConf());

				int verServer = Integer.parseInt(upGradeData.getVer());
				latestVersion = String.valueOf(verServer);

				if ("1".equals(upGradeData.getForce()) && verServer > ScreenUtils.getVersionCode()) {
					startUpgradeService(); // 强制更新
				} else if (!TextUtils.isEmpty(AppPreferences.getSavedVersion())
						&& verServer > Integer.parseInt(AppPreferences.getSavedVersion())) {
					startUpgradeService();
				} else {
					// 未记录提示时间时视为可以提示
					boolean upgrade = !TextUtils.isEmpty(AppPreferences.getUpgradeTipTime()) ? NetMonitor
							.isTimeElapsed(Long
									.parseLong(AppPreferences.getUpgradeTipTime()),
									System.currentTimeMillis()) : true;

					if (verServer > ScreenUtils.getVersionCode() && upgrade
							&& !TextUtils.isEmpty(upGradeData.getUrl())) {
						startUpgradeService();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startUpgradeService() {
		// Gives up when upgrades are not allowed, the player screen is running, or the download
		// manager refuses.
		if (!ScreenUtils.isUpgradeAllowed() || ScreenUtils.isActivityRunning(PlayerActivity.class.getName())
				|| !DownloadThreadManager.getInstance().canDownload())
			return;

		final Intent intent = new Intent(this, CheckService.class);
		// CheckService receives the whole upgrade data under "upGradeData".
		intent.putExtra("upGradeData", upGradeData);
		startService(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The first Back press shows a toast and records the time, because the initial 0 always
		// exceeds 2000 ms. A second press within 2000 ms closes the HTTP server and finishes.
		// Example: a press at t=0 shows the toast, a press at 1500 exits, and a press at 2500
		// would only show the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					ToastUtils.show(R.string.main_exit);
					lastBackPressTime = System.currentTimeMillis();
					return false;
				}
				HttpServer.getInstance().colse();
				finish();
				break;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// D-pad keys are swallowed while the loading bar is visible.
			if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE)
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void moveDown(int position) {
		// Mirror of the grid's DPAD_UP handling: the grid becomes focusable and the view scrolls
		// down by the home container's height, bringing the grid into view.
		setGridFocusable(true);
		upArrowView.setVisibility(View.VISIBLE);
		downArrowView.setVisibility(View.GONE);
		scrollView.smoothScrollTo(homePageContainer.getHeight());
	}

	@Override
	public void click(CommendItem item) {
		// The special titles for history, search and collection are checked first; otherwise vType
		// "2" opens a topic and "0" opens details. Other types do nothing.
		if (item != null && NetworkUtils.checkNetwork(this, null)) {
			if ("poster_history".equals(item.getTitle())) {
				startActivity(new Intent(this, HistoryActivity.class));
			} else if ("poster_search".equals(item.getTitle())) {
				Intent intent = new Intent(this, SearchActivity.class);
				intent.putExtra("fp", fromPage);
				startActivity(intent);
			} else if ("poster_collection".equals(item.getTitle())) {
				Intent intent = new Intent(this, CollectionActivity.class);
				intent.putExtra("fp", fromPage);
				startActivity(intent);
			} else if ("2".equals(item.getvType())) {
				Intent intent = new Intent(this, ZhuanTiMainActivity.class);
				intent.putExtra("id", item.getId());
				intent.putExtra("fp", fromPage);
				startActivity(intent);
			} else if ("0".equals(item.getvType())) {
				Intent intent = new Intent(this, DetailActivity.class);
				intent.putExtra("id", item.getId());
				intent.putExtra("cat", item.getCat());
				intent.putExtra("fp", fromPage);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onFullScreen() {
		// Stretches the home frame and container to the full screen width at a fixed height, then
		// hides the down arrow, the channel grid and the title bar.
		int defHeight = getResources().getDimensionPixelOffset(R.dimen.home_player_fullscreen);
		LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(), defHeight);
		findViewById(R.id.frame_homepage).setLayoutParams(parentParams);

		FrameLayout.LayoutParams pageParams = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(), defHeight);
		homePageContainer.setLayoutParams(pageParams);

		downArrowView.setVisibility(View.GONE);

		channelGrid.setVisibility(View.GONE);

		findViewById(R.id.main_lay_title).setVisibility(View.GONE);
	}

}
