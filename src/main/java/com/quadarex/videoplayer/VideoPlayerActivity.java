/*
 * Runs a full-screen live TV player: it loads a channel list from cache or the network, groups
 * channels into menus, picks a starting channel and plays one of its sources. Background tasks and
 * threads write shared fields such as tvList, p2pList, playUrl and playerState, then post numbered
 * messages to MainHandler, which does the UI work and starts the next step on the main thread. P2P
 * channels first ask the local engine at P2P_ENGINE to switch channel and then play the engine's
 * URL. Other channels play one of several source URLs and move on when one fails. Leaving the
 * activity saves the current position to preferences so the next start can resume it.
 */
package com.quadarex.videoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pplive.sdk.MediaSDK;
import com.quadarex.api.TvListDownloadPullParser;
import com.quadarex.bean.Channel;
import com.quadarex.bean.TvList;
import com.quadarex.bitmapcache.ImageCacheParams;
import com.quadarex.bitmapcache.ImageFetcher;
import com.quadarex.database.SqlLiteHelp;
import com.quadarex.util.ConnectionDetetor;
import com.quadarex.util.Constant;
import com.quadarex.util.MD5;
import com.quadarex.util.XmlFileDownloadThread;
import com.quadarex.wedgit.MediaControllerTV;
import com.quadarex.wedgit.MyAlertDialog;
import com.quadarex.wedgit.MyAlertDialog_End;
import com.quadarex.wedgit.MyAlertDialog_User;
import com.quadarex.wedgit.VideoViewTV;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;

public class VideoPlayerActivity extends Activity {

	// 用户对话框发给handler的消息
	public static final int MENU_TRANSMIT_UNBING = Constant.UNBINDING;
	public static final int MENU_TRANSMIT_SYN = Constant.SYN;
	// 本机P2P引擎的地址（系统属性 quadarex.p2p.engine，默认本机）
	static final String P2P_ENGINE = System.getProperty("quadarex.p2p.engine", "127.0.0.1:9906");
	VideoPlayerActivity$readMediaTask mediaReadTask;
	TvList tvList = null;
	String playUrl = "";
	String channelTitle = "";
	int sourceCount = 0;
	/**
	 * 1-based position of the playing source within the channel's urlList; sourceUrl is called
	 * with sourceIndex - 1. sourceCount holds the channel's total number of sources and is set to
	 * 1 for P2P channels.
	 */
	public int sourceIndex = 1;
	public int width = 0;
	public int height = 0;
	VideoViewTV videoView;
	String playServer = null;
	String playId = null;
	String serverAddress;
	/**
	 * Menu id, not position, to start in. initData looks it up in menuIds.
	 */
	private int initialMenuId = 0;
	/**
	 * When true, initData requires the channel at the saved position to still carry the saved
	 * title, and otherwise starts from the first channel.
	 */
	private boolean restoreMenuPosition;
	private boolean autoResume = false;
	/**
	 * Position of the current channel inside its group's list in channelsByMenu; menuIndex is the
	 * position of that group in menuIds.
	 */
	int secondMenuIndex = 0;
	int bufferThresholdMs = 500;
	boolean isP2p = false;
	/**
	 * Saved to and restored from the "type" preference. readMediaTask uses it to decide whether a
	 * URL is played directly or only probed by opening a connection.
	 */
	boolean isLocalMode = true;
	boolean canPlayNext = true;
	TaskHolder taskHolder;
	LinearLayout loadingView;
	LinearLayout bufferingView;
	TextView playNameView;
	TextView playSourceView;
	TextView speedView;
	TextView bufferView;
	ArrayList<Integer> menuIds = new ArrayList<Integer>();
	HashMap<Integer, String> menuNames = new HashMap<Integer, String>();
	int menuIndex = 0;
	/**
	 * Channel lists keyed by menu id, built by groupChannels. Id 0 holds the P2P list when there
	 * is one, and id 99 holds the local favourites.
	 */
	SparseArray<ArrayList<Channel>> channelsByMenu = null;
	MediaControllerTV controller;
	private int videoWidth;
	private int videoHeight;
	private int videoX;
	private int videoY;
	ArrayList<Channel> channels = null;
	Channel currentChannel = null;
	SqlLiteHelp dbHelper;
	ArrayList<Channel> p2pList;
	private ArrayList<Channel> localCollectChannels;
	/**
	 * Set by groupChannels when a P2P list exists; only then is the group at menuIndex 0 played
	 * through the P2P engine.
	 */
	boolean hasP2pGroup = false;
	public int displayMode = 2;
	boolean exitRequested = false;
	ExitHandler exitHandler;
	int maxRetries = 3;
	String macAddress = null;
	ArrayList<String> urlList = null;
	private String macKey = "";
	ConnectionDetetor connectionDetector;
	int qualityLevel = 1;
	int errorCount = 0;
	int probabilityNumerator;
	int probabilityDenominator;
	private SharedPreferences prefs = null;
	String[] sourceUrls;
	boolean isSetTopBox = false;
	Long lastPlayTime;
	Long lastCheckTime;
	boolean restartFlag = true;
	Dialog exitDialog = null;
	Dialog endDialog = null;
	MyAlertDialog_User userAlertDialog = null;
	MyAlertDialog_End endAlertDialog = null;
	public static boolean isPlayOK = false;

	/**
	 * readMediaTask sets PREPARING, onPrepared sets PREPARED, and onError and setDataSource reset
	 * the state to IDLE.
	 */
	PlayerState playerState = PlayerState.PLAYER_IDLE;
	/**
	 * Monitor that onError notifies, so a thread waiting on it wakes after a playback error.
	 */
	private final Object stateLock = new Object();

	int seekTarget = -1;
	boolean playPending = false;
	boolean bufferingFlag = false;
	boolean errorFlag = false;
	boolean keepAlive = true;
	boolean listening = true;
	boolean connectionLost = false;
	boolean firstPrepare = true;
	PlayerThread playerThread = null;
	stopMediaPlayer stopPlayerThread = null;
	/**
	 * Cleared by playOnSetTopBox when the player thread has overrun its play timeout, and set
	 * again only by restartPlayerThread. While it is false, the next set-top-box play request
	 * saves state and restarts through a broadcast.
	 */
	boolean playerReady = true;
	private ImageFetcher imageFetcher;
	private int thumbSize = 220;
	/**
	 * Armed by the first back press. ExitHandler message 2 clears it after three seconds, as do
	 * the navigation, number, menu and volume keys, so only a second back press inside that window
	 * exits.
	 */
	boolean exitPending = false;

	/**
	 * Set in onStop; once true, MainHandler ignores every message, so late replies from background
	 * work do not act on the finishing activity.
	 */
	boolean stopped = false;

	// 停止旧的播放线程并用当前地址重新启动
	static void restartPlayerThread(VideoPlayerActivity activity) {
		// Reached through ExitHandler message 1, which stopMediaPlayer posts after stopping the
		// video view. Both old threads are interrupted and dropped before the replacement is made.
		activity.stopPlayerThread.interrupt();
		activity.stopPlayerThread = null;
		activity.playerThread.interrupt();
		activity.playerThread = null;
		if (activity.playerThread == null) {
			// The new thread starts with the current playUrl, and playerReady is set again so
			// playOnSetTopBox goes back to handing URLs to the thread.
			activity.playerThread = new PlayerThread(activity, activity.videoView);
			activity.playerThread.setUrlData(activity.playUrl);
			activity.playerThread.start();
			activity.playerReady = true;
		}
	}

	static void clearMediaReadTask(VideoPlayerActivity activity,
			VideoPlayerActivity$readMediaTask task) {
		activity.mediaReadTask = null;
	}

	// 机顶盒上通过播放线程播放，超时则停止播放器
	static void playOnSetTopBox(VideoPlayerActivity activity, String url) {
		// If an earlier call left playerReady false, the position is saved and a restart broadcast
		// is sent before this activity finishes. Otherwise the URL goes to the player thread, or a
		// single stop thread is started when isWithinPlayTimeout reports false.
		isPlayOK = false;
		if (!activity.playerReady) {
			Intent restartIntent = new Intent("com.quadarex.restart");
			activity.ChangeSp();
			activity.sendBroadcast(restartIntent);
			activity.finish();
		} else {
			if (activity.playerThread != null && activity.playerReady) {
				// The current time is checked against the thread's play timeout before the URL is
				// handed over. The thread is started only when it is not already running, so later
				// URLs reuse it.
				if (activity.playerThread.isWithinPlayTimeout(System.currentTimeMillis())) {
					activity.playerThread.setUrlData(url);
					if (!activity.playerThread.IsRun()) {
						activity.playerThread.start();
					}
				} else {
					activity.playerReady = false;
					// The null check keeps to a single stop thread even if more requests arrive
					// while a stop is under way.
					if (activity.stopPlayerThread == null) {
						activity.stopPlayerThread = new stopMediaPlayer(
								activity, activity.videoView,
								activity.exitHandler);
						activity.stopPlayerThread.start();
					}
				}
			}
		}
	}

	// 参数未使用
	static void disablePlayNext(VideoPlayerActivity activity, boolean flag) {
		activity.canPlayNext = false;
	}

	// 空操作
	static void applyFlag(VideoPlayerActivity activity, boolean flag) {
	}

	// 参数未使用
	static void markExitRequested(VideoPlayerActivity activity, boolean flag) {
		activity.exitRequested = true;
	}

	/**
	 * Fetches only the ordinary list. The task reports through REQUEST_CHANNELS_SUCCESS or FAIL,
	 * so tvList is not yet set when this method returns.
	 */
	public void requestChannelList() {
		new VideoPlayerActivity$HttpTask(VideoPlayerActivity.this, false)
				.execute();
	}

	/**
	 * 判断时间是否更新
	 */
	public boolean isDateChanged(String[] time) {
		// time must hold at least three parts that parse as integers, or Integer.valueOf throws.
		// Stored zeros, as written after a failed grouping, never match a real date, so the result
		// is then true.
		int year = prefs.getInt("year", 0);
		int month = prefs.getInt("month", 0);
		int day = prefs.getInt("day", 0);
		int Nyear = Integer.valueOf(time[0]);
		int Nmonth = Integer.valueOf(time[1]);
		int Nday = Integer.valueOf(time[2]);
		if (year != Nyear || month != Nmonth || day != Nday) {
			return true;
		} else {
			return false;
		}
	}

	public void ChangeVisible() {
	}

	// 保存最近一次点播信息
	public void ChangeSp() {
		// Stores the menu id at menuIndex rather than the index itself, because onCreate reads it
		// back as initialMenuId and initData looks it up in menuIds, whose positions shift when a
		// P2P group is put at the front. 0 is stored when there are no menus.
		SharedPreferences.Editor editor = null;
		editor = prefs.edit();
		if (menuIds != null && menuIds.size() != 0) {
			editor.putInt("menuId", menuIds.get(menuIndex));
		} else {
			editor.putInt("menuId", 0);

		}
		editor.putInt("secondMenuId", secondMenuIndex);
		editor.putString("name", channelTitle);
		// commit writes synchronously, so these values are stored before a finish or restart
		// broadcast that follows the call.
		editor.putBoolean("type", isLocalMode);
		editor.commit();

	}

	public boolean initData() {
		// Fields are copied only when a list is present; without one, grouping works on whatever
		// channels and menus are already held.
		if (tvList != null) {
			channels = tvList.channels;
			menuIds = tvList.ids;
			menuNames = tvList.menu;
			serverAddress = tvList.server;
		}
		// On failure, the stored date is zeroed so the next successful load triggers the daily
		// download, and a new list is requested asynchronously. Returning false tells MainHandler
		// not to start playback.
		if (!groupChannels(channels)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("year", 0);
			editor.putInt("month", 0);
			editor.putInt("day", 0);
			editor.commit();

			requestChannelList();// 为一个异步调用，解析并填充基本数据
			return false;
		} else {
			// 分组频道成功

			int count = 0;
			if (channelsByMenu != null) {
				// 查找初始频道组的位置
				for (int i : menuIds) {
					if (i == initialMenuId) {
						menuIndex = count;
						break;
					}
					count++;
				}
				// 取得当前频道
				if (channelsByMenu.get(menuIds.get(menuIndex)) != null
						&& channelsByMenu.get(menuIds.get(menuIndex)).size() > secondMenuIndex) {
					currentChannel = channelsByMenu.get(menuIds.get(menuIndex)).get(
							secondMenuIndex);
				} else {
					// Reached when the saved channel position is past the end of its group; for
					// example, secondMenuIndex 7 in a 5-channel group resets both indexes to 0.
					// This expects the first group to hold at least one channel.
					menuIndex = 0;
					secondMenuIndex = 0;
					currentChannel = channelsByMenu.get(menuIds.get(menuIndex))
							.get(secondMenuIndex);
				}
					if (restoreMenuPosition
							&& !currentChannel.title.equals(channelTitle)) {
						// 如果频道名不相等则取第一个频道
						menuIndex = 0;
						secondMenuIndex = 0;
						currentChannel = channelsByMenu.get(
								menuIds.get(menuIndex)).get(secondMenuIndex);
					}
					channelTitle = currentChannel.title;
					controller.initContorl(channelsByMenu, serverAddress,
							menuIds, menuNames, handler, menuIndex,
							secondMenuIndex, imageFetcher);
					controller.setCurrentTVName(channelTitle);
					// The first group goes through the P2P engine only when groupChannels put the
					// P2P list there. Its URL is id.format, which PlaybackStarter later prefixes
					// with the engine address.
					if (menuIndex == 0) {
						if (hasP2pGroup) {
							isP2p = true;
							playServer = currentChannel.server;
							playId = currentChannel.id;
							playUrl = currentChannel.id + "."
									+ currentChannel.format;
							sourceCount = 1;
						} else {
							isP2p = false;
							urlList = currentChannel.urlList;
							String url = urlList.get(0);  
							if (url.indexOf("://") < 0) {
								playUrl = serverAddress + url;
							} else {
								playUrl = url;
							}
							sourceCount = currentChannel.tn;
						}
					} else {
						isP2p = false;
						urlList = currentChannel.urlList;
						String url = urlList.get(0);  
						if (url.indexOf("://") < 0) {
							playUrl = serverAddress + url;
						} else {
							playUrl = url;
						}
						sourceCount = currentChannel.tn;
					}
			}
			if (prefs != null) {
				// The yyyy-MM-dd text splits on "-" into year, month and day, and Integer.valueOf
				// turns a part such as "07" into 7 to match the stored ints. The date is stored
				// after the download starts, so later calls on the same day skip the download
				// unless a failed grouping zeroes it.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String updateTime = sdf.format(new Date()).toString();
				String[] temp = updateTime.split("-");
				// 如果日期有变化，则重新下载频道列表
				if (isDateChanged(temp)) {
					new XmlFileDownloadThread(
							"http://tvlist.example/interfacep2p.php", false,
							VideoPlayerActivity.this).execute();
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("year", Integer.valueOf(temp[0]));
					editor.putInt("month", Integer.valueOf(temp[1]));
					editor.putInt("day", Integer.valueOf(temp[2]));
					editor.commit();
				}
			}

		}
		return true;
	}

	boolean groupChannels(ArrayList<Channel> channels) {
		// Rebuilds channelsByMenu on every call. Without a P2P list, it fails when menus, channels
		// or names are missing; with one, it inserts group 0 at the front of menuIds.
		channelsByMenu = null;
		channelsByMenu = new SparseArray<ArrayList<Channel>>();
		if (p2pList == null || p2pList.size() == 0) {
			hasP2pGroup = false;
			isP2p = false;
			if (menuIds == null || channels == null || menuNames == null) {
				return false;
			}
			for (Integer id : menuIds) {
				channelsByMenu.put(id, new ArrayList<Channel>());
			}
			for (int i = 0; i < channels.size(); i++) {
				Channel c = channels.get(i);
				// A type containing a comma after its first character lists several menu ids, so
				// the channel joins each of those groups; "3, 5" puts it in groups 3 and 5 after
				// trimming. Every id must already be a key from menuIds, because only those ids
				// get a list.
				if (c.type.indexOf(",") > 0) {
					String[] types = c.type.split(",");
					for (String type : types) {
						type = type.trim();
						int tid;
						tid = Integer.parseInt(type);
						ArrayList<Channel> channelsTemp = channelsByMenu
								.get(tid);
						channelsTemp.add(c);
					}
				} else {
					int tid = Integer.parseInt(c.type);
					ArrayList<Channel> channels2 = channelsByMenu.get(tid);
					channels2.add(c);
				}
			}
		} else {
			hasP2pGroup = true;
			menuIds.add(0, 0);
			menuNames.put(0, "高清电视");
			channelsByMenu.put(0, p2pList);
			for (int i = 1; i < menuIds.size(); i++) {
				channelsByMenu.put(menuIds.get(i), new ArrayList<Channel>());
			}
			if (channels != null) {
				for (int i = 0; i < channels.size(); i++) {
					Channel c = channels.get(i);
					if (c.type.indexOf(",") > 0) {
						String[] types = c.type.split(",");
						for (String type : types) {
							type = type.trim();
							int tid;
							tid = Integer.parseInt(type);
							ArrayList<Channel> channelsTemp = channelsByMenu
									.get(tid);
							channelsTemp.add(c);
						}
					} else {
						int tid = Integer.parseInt(c.type);
						ArrayList<Channel> channels2 = channelsByMenu.get(tid);
						channels2.add(c);
					}
				}
			}
		}

		// On every successful run, the favourites group 99 is appended last, holding the saved
		// local channels or an empty list.
		menuIds.add(99);
		menuNames.put(99, getResources().getString(
				getResources().getIdentifier("collect_title_qipo", "string",
						getPackageName())));
		if (localCollectChannels == null || localCollectChannels.size() == 0) {
			channelsByMenu.put(99, new ArrayList<Channel>());
		} else {
			channelsByMenu.put(menuIds.get(menuIds.size() - 1),
					localCollectChannels);
		}

		// Numbers channels consecutively across groups in menuIds order, skipping 99, and records
		// running totals of group sizes. A channel listed in two groups keeps the later number,
		// because numid is overwritten.
		int countTemp = 0;
		int groupIndex = 0;
		// One slot per group except 99, the only id the loop skips.
		groupOffsets = new int[menuIds.size() - 1];
		for (Integer gn : menuIds) {
			if (gn == 99) {
				continue;
			}
			Iterator<Channel> iterator = channelsByMenu.get(gn).iterator();
			while (iterator.hasNext()) {
				Channel channel = iterator.next();
				channel.numid = String.valueOf(countTemp);
				countTemp++;
			}
			if (groupIndex == 0) {
				groupOffsets[groupIndex] = channelsByMenu.get(gn).size();
			} else {
				groupOffsets[groupIndex] = groupOffsets[groupIndex - 1]
						+ channelsByMenu.get(gn).size();
			}
			groupIndex++;
		}

		return true;
	}

	/**
	 * Running totals of group sizes in menuIds order, without group 99; groups of 3 and 5 channels
	 * give [3, 8].
	 */
	int[] groupOffsets;

	public void initView() {

		// Views are looked up by resource name through getIdentifier, so the layout set in
		// onCreate must already be in place. The player thread is created here but not started.
		videoView = (VideoViewTV) this.findViewById(getResources()
				.getIdentifier("surface_view", "id", getPackageName()));
		videoView.setSize(width, height);
		if (playerThread == null) {
			playerThread = new PlayerThread(this, videoView);
		}

		loadingView = (LinearLayout) this.findViewById(getResources()
				.getIdentifier("loadingview", "id", getPackageName()));
		bufferingView = (LinearLayout) this.findViewById(getResources()
				.getIdentifier("bufferview", "id", getPackageName()));
		playNameView = (TextView) this.findViewById(getResources()
				.getIdentifier("play_name", "id", getPackageName()));
		playSourceView = (TextView) this.findViewById(getResources()
				.getIdentifier("play_source", "id", getPackageName()));
		speedView = (TextView) this.findViewById(getResources().getIdentifier(
				"speed", "id", getPackageName()));
		bufferView = (TextView) this.findViewById(getResources().getIdentifier(
				"buffer", "id", getPackageName()));
		controller = (MediaControllerTV) this.findViewById(getResources()
				.getIdentifier("player_control", "id", getPackageName()));
		userAlertDialog = new MyAlertDialog_User(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
				handler);
		userAlertDialog.getWindow().setWindowAnimations(
				getResources().getIdentifier("dialogWindowAnim_qipo", "style",
						getPackageName()));

		endAlertDialog = new MyAlertDialog_End(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	public String getLocalMacAddress() {
		try {
			// Reads the eth0 address from sysfs in a single read of up to 8192 bytes, and trims
			// it, which drops the trailing newline. On any failure, the macAddress already held or
			// an empty string is returned.
			FileInputStream fis = new FileInputStream(
					"/sys/class/net/eth0/address");
			byte[] buffer = new byte[8192];
			int byteCount = fis.read(buffer);
			if (byteCount > 0) {
				macAddress = new String(buffer, 0, byteCount, "utf-8");
			}
			if (macAddress == null || macAddress.length() == 0) {
				return "";
			}
		} catch (Exception io) {
		}
		return macAddress == null ? "" : macAddress.trim();
	}

	/**
	 * Checks the network connection and loads the channel list.
	 */
	public void checkconnect() {
		connectionDetector = new ConnectionDetetor(getApplicationContext());
		if (connectionDetector == null || connectionDetector.isConnecting()) {
			macAddress = getLocalMacAddress();
			// Joins the lowercased parts between colons, so "AA:BB:CC" adds "aabbcc" to macKey.
			for (String s : macAddress.split(":")) {// 处理mac码
				macKey += s.toLowerCase();
			}
			MD5.GetMd5Code(new StringBuilder(macKey.trim()).append("SALT")
					.toString());

			// 为当前焦点组件设置按键监听
			View view = getCurrentFocus();
			if (view != null) {
				view.setOnKeyListener(new KeyListener(this));
			}
			// A cached list starts playback setup at once through REQUEST_CHANNELS_SUCCESS. Only
			// without one is the list downloaded.
			if (localList()) {
				handler.sendEmptyMessage(Constant.REQUEST_CHANNELS_SUCCESS);
			} else {
				requestChannelList();
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							getResources().getIdentifier("net_error2_qipo",
									"string", getPackageName())),
					Toast.LENGTH_SHORT).show();
			onMyCreateDialog(5).show();
		}
	}

	// 读取本地频道列表和收藏
	public boolean localList() {
		// Favourites load from the database whether or not the cached list parses, so
		// groupChannels can append them either way. Only a missing list returns false.
		tvList = TvListDownloadPullParser.getTvList(this);
		localCollectChannels = dbHelper.select();
		if (tvList == null) {
			if (localCollectChannels == null) {
				localCollectChannels = new ArrayList<Channel>();
			}
			return false;
		} else {
			return true;
		}
	}

	Handler handler = new MainHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(getResources().getIdentifier("videoview_tv_qipo",
				"layout", getPackageName()));
		
		// A model name starting with 7PO_STW marks a set-top box, which sends local playback
		// through the player thread in playOnSetTopBox.
		String model = SystemProperties.get("ro.product.model", "");
		if (model != null && model.startsWith("7PO_STW")) {
			isSetTopBox = true;
		} else {
			isSetTopBox = false;
		}
		// The SDK log and library paths are set before ConnectRunnable starts the engine on its
		// own thread.
		String logpath = getCacheDir().getAbsolutePath();
		String libpath = getCacheDir().getParentFile().getAbsolutePath()
				+ "/lib";
		MediaSDK.logPath = logpath;
		MediaSDK.libPath = libpath;
		MediaSDK.logOn = true;
		MediaSDK.logLevel = 7;
		new Thread(new ConnectRunnable(this)).start();
		exitHandler = new ExitHandler(this);
		DisplayMetrics de = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(de);
		width = de.widthPixels;
		height = de.heightPixels;
		dbHelper = new SqlLiteHelp(this);// 初始化数据库
		initView();

		videoView.setHandler(handler);
		speedView.setText("0 kb/s");
		bufferView.setText("0 kb/s");
		// prefs must be set before checkconnect, because initData and isDateChanged read it once a
		// list is available.
		prefs = getSharedPreferences("alilive", Context.MODE_PRIVATE);
		// The stored fraction "n/d" splits on "/"; the default "1/100" gives 1 and 100.
		String probability = prefs.getString("probability", "1/100");
		probabilityNumerator = Integer.valueOf(probability.split("/")[0]);
		probabilityDenominator = Integer.valueOf(probability.split("/")[1]);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// anrTag marks a restart, which restores the saved menu, position and title and has
			// initData check the title. A normal intent supplies the menu and position but no
			// title.
			if (bundle.getBoolean("anrTag") && prefs != null) {
				initialMenuId = prefs.getInt("menuId", 0);
				secondMenuIndex = prefs.getInt("secondMenuId", 0);
				channelTitle = prefs.getString("name", "CCTV 1");
				restoreMenuPosition = true;
			} else {
				initialMenuId = bundle.getInt("menuId", -1);
				secondMenuIndex = bundle.getInt("secondMenuId", 0);
				restoreMenuPosition = false;
			}
		} else {
			if (prefs != null) {
				initialMenuId = prefs.getInt("menuId", 0);
				secondMenuIndex = prefs.getInt("secondMenuId", 0);
				channelTitle = prefs.getString("name", "CCTV 1");
				restoreMenuPosition = true;
			}
		}

		if (prefs != null) {
			isLocalMode = prefs.getBoolean("type", true);
		}
		controller.initView(getApplicationContext(), width, height);

		// show mediacontroller
		if (bundle == null || bundle != null && !bundle.getBoolean("anrTag")) {
			// The controller is shown on a normal start but not after an anrTag restart.
			controller.show(10000);
			controller.show();
		}
		ImageCacheParams cacheParams = new ImageCacheParams(
				this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.25f);
		imageFetcher = new ImageFetcher(this, thumbSize);
		imageFetcher.setLoadingImage(android.R.color.transparent);
		imageFetcher.addImageCache(cacheParams);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		
		// checkconnect runs after initView and the image cache setup, because its success path
		// reaches initData, which passes controller and imageFetcher along.
		checkconnect();
			new FirstPlayTask(this).execute();
		
	}

	public void beginFirstPlay() {
		// P2P channels start on a separate thread, because sendHttpRequest waits on the network.
		if (isP2p) {
			(new PlaybackStarter(this)).start();
		} else {
			// A pending start is removed and a new one posted 500 ms later, so quick channel or
			// source changes lead to one setDataSource call with the latest playUrl.
			if (handler.hasMessages(20)) {
				handler.removeMessages(20);
			}
			playNameView.setText(new StringBuilder(String.valueOf(
					getResources().getString(
							getResources().getIdentifier("play_will_qipo",
									"string", getPackageName()))))
					.append(channelTitle).toString());
			// Shows the source as position over total, such as 2/3 for the second of three
			// sources.
			playSourceView.setText(new StringBuilder(String.valueOf(
					getResources().getString(
							getResources().getIdentifier(
									"play_source_q_qipo",
									"string", getPackageName()))))
					.append(sourceIndex)
					.append("/")
					.append(sourceCount)
					.append(getResources().getString(
							getResources().getIdentifier(
									"play_source_h_qipo",
									"string", getPackageName()))).toString());

			if (bufferingView.getVisibility() == View.VISIBLE) {
				bufferingView.setVisibility(View.GONE);
			}
			if (loadingView.getVisibility() == View.GONE) {
				loadingView.setVisibility(View.VISIBLE);
			}
			handler.sendEmptyMessageDelayed(20, 500);
		}
	}

	private final static String IMAGE_CACHE_DIR = "gouzitv_tvIcons";

	public void closeHttpRequest() {
		try {
			// Builds a stop_chan command URL for the local engine; exceptions are only printed.
			new URL("http://" + P2P_ENGINE + "/cmd.xml?cmd=stop_chan&id="
					+ "").openConnection();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void closeAllHttpRequest() {
		try {
			// Builds the engine's exit_process command; called from onStop.
			new URL("http://" + P2P_ENGINE + "/cmd.xml?cmd=exit_process")
					.openConnection();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies the last stored video rectangle through setSurfaceSize.
		setSurfaceSize(videoWidth, videoHeight, videoX, videoY);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While the controller reports a progress state, every key is consumed, and only a back
		// release counts, using the same two-press exit as onKeyDown.
		if (controller.getProgressState()) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_UP) {
				if (exitPending) {
					ChangeSp();
					finish();
				} else {
					Toast.makeText(
							this,
							getResources().getString(
									getResources().getIdentifier("exit_qipo",
											"string", getPackageName())),
							Toast.LENGTH_SHORT).show();
					// ExitHandler message 2 clears exitPending after 3000 ms, closing the window
					// for the second press.
					exitHandler.sendEmptyMessageDelayed(2, 3* 1000);
					exitPending = true;
				}
			}
			return true;
		} else if (controller != null && controller.isShowing()) {
			exitPending = false;
			return controller.dispatchKeyEvent(event);
		} else {
			return onKeyDown(event.getKeyCode(), event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (controller != null && controller.isShowing()) {
			return controller.onKeyDown(keyCode, event);
		} else {
			// Up and down change channel only when the controller allows it, and both keys are
			// consumed either way.
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				exitPending = false;
				if (controller.getChangeTvState()) {
					controller.PlayNext();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				exitPending = false;
				if (controller.getChangeTvState()) {
					controller.PlayLast();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_UP) {
				if (controller.isShowing()) {
					controller.hide();
				} else {
					if (exitPending) {
						ChangeSp();
						finish();
					} else {
						Toast.makeText(
								this,
								getResources().getString(
										getResources().getIdentifier(
												"exit_qipo", "string",
												getPackageName())),
								Toast.LENGTH_SHORT).show();
						exitHandler.sendEmptyMessageDelayed(2, 3 * 1000);
						exitPending = true;
					}
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
					|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				exitPending = false;
				showControlsForKey(keyCode);
				return true;
			} else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER
					|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
					|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
					|| keyCode == KeyEvent.KEYCODE_ENTER)
					&& event.getAction() == KeyEvent.ACTION_UP) {
				exitPending = false;
				showControlsForKey(keyCode);
				return true;
			} else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9
					&& event.getAction() == KeyEvent.ACTION_UP) {
				exitPending = false;
				showControlsForKey(keyCode);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MENU
					&& event.getAction() == KeyEvent.ACTION_UP) {
				exitPending = false;
				showControlsForKey(keyCode);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
	}

	// 显示控制条
	private void showControlsForKey(int keyCode) {
		// Each key shows the controller for its own timeout: 5000 ms for volume, left, right, menu
		// and enter, 10000 ms for centre and 3000 ms for digits.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			controller.show(5000);
			controller.showVoice(keyCode);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			controller.show(5000);
			controller.showVoice(keyCode);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			controller.show(5000);
			controller.showFunction();
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			controller.show(5000);
			controller.showMeun();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			controller.show(10000);
			controller.showMeun();
		} else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			controller.show(3000);
			controller.showNumber(keyCode);
		}
	}

	public Dialog onMyCreateDialog(int index) {
		Dialog noticeDialog = null;
		MyAlertDialog.Builder builder;
		// Builds a new dialog for the given case without showing it, and returns null for an index
		// with no case. Case 5, the network error, offers exit and retry, and cases 7 and 277 both
		// confirm a list refresh.
		switch (index) {

		case 1:
			builder = new MyAlertDialog.Builder(this);
			builder.setTitle(
					getResources().getString(
							getResources().getIdentifier("play_end_qipo",
									"string", getPackageName())))
					.setNegativeButton(
							new PositiveClickListener(VideoPlayerActivity.this))
					.setPositiveButton(
							new NegativeClickListener(VideoPlayerActivity.this));
			noticeDialog = builder.create();
			noticeDialog.getWindow().setWindowAnimations(
					getResources().getIdentifier("dialogWindowAnim_qipo",
							"style", getPackageName()));
			break;
		case 2:
			builder = new MyAlertDialog.Builder(this);
			// Message 0 closes endDialog after two seconds if it is showing.
			handler.sendEmptyMessageDelayed(0, 2000);
			builder.setTitle(getResources().getString(
					getResources().getIdentifier("play_not_next_qipo",
							"string", getPackageName())));
			noticeDialog = builder.create();
			break;
		case 3:
			builder = new MyAlertDialog.Builder(this);
			builder.setTitle(getResources().getString(
					getResources().getIdentifier("play_not_next_qipo",
							"string", getPackageName())));
			noticeDialog = builder.create();
			break;
		case 4:
			builder = new MyAlertDialog.Builder(this);
			builder.setTitle(getResources().getString(
					getResources().getIdentifier("play_only_qipo",
							"string", getPackageName())))
					.setPositiveButton(
							new DialogClickListener(VideoPlayerActivity.this));
			noticeDialog = builder.create();

			break;

		case 5:
			// 当信息更新失败时
			builder = new MyAlertDialog.Builder(this);
			builder.setTitle(getResources().getString(
					getResources().getIdentifier("net_error_qipo",
							"string", getPackageName())))
					.setNegativeButton(
							new NetErrorNegativeListener(
									VideoPlayerActivity.this))
					.setPositiveButton(
							new NetErrorPositiveListener(
									VideoPlayerActivity.this));
			noticeDialog = builder.create();
			noticeDialog.getWindow().setWindowAnimations(
					getResources().getIdentifier("dialogWindowAnim_qipo",
							"style", getPackageName()));
			break;
		case 6:
			// 收藏
			builder = new MyAlertDialog.Builder(this);
			builder.setTitle(
					getResources().getString(
							getResources().getIdentifier("not_collect_qipo",
									"string", getPackageName())))
					.setPositiveButton(
							new CollectDialogListener(VideoPlayerActivity.this));
			noticeDialog = builder.create();
			break;
		case 7:// 刷新确认
			builder = new MyAlertDialog.Builder(this);
			builder.setTitle(getResources().getString(
					getResources().getIdentifier("refrush_qipo",
							"string", getPackageName())))
					.setPositiveButton(new RefreshDialogListener(this));
			noticeDialog = builder.create();
			break;
		case 8:
			builder = new MyAlertDialog.Builder(this);
			builder.setTitle(
					getResources().getString(
							getResources().getIdentifier("play_not_qipo",
									"string", getPackageName())));
			noticeDialog = builder.create();
			break;
		case 9:
			builder = new MyAlertDialog.Builder(this);
			builder.setTitle(
					getResources().getString(
							getResources().getIdentifier("play_to_end_qipo",
									"string", getPackageName())));
			noticeDialog = builder.create();
			break;
		case 277:
			builder = new MyAlertDialog.Builder(this);
			builder.setTitle(getResources().getString(
					getResources().getIdentifier("refrush_qipo",
							"string", getPackageName()))).setPositiveButton(
					new RefreshConfirmListener(this));
			noticeDialog = builder.create();
			break;
		}
		return noticeDialog;

	}

	public void setSurfaceSize(int width, int height, int x, int y) {
		videoHeight = height;
		videoWidth = width;
		videoX = x;
		videoY = y;
		// Handler case 3 applies the layout on the main thread. That case resizes only once
		// channelsByMenu exists, and otherwise falls through to the list-failure dialog.
		Message msg = handler.obtainMessage(3);
		handler.sendMessage(msg);
	}

	public boolean onError(int what, int extra) {

		// connectionLost records whether the error came with a lost network.
		if (connectionDetector.isConnecting() == false) {
			connectionLost = true;
		} else {
			connectionLost = false;
		}

		synchronized (stateLock) {
			stateLock.notify();
		}

		playerState = PlayerState.PLAYER_IDLE;
		controller.setButtonTag(true);
		return false;
	}

	public void onPrepared() {
		// A pending message 39 is removed, and 37 is sent only on the first prepare. Message 111
		// then hides the loading and buffering views.
		if (handler.hasMessages(39)) {
			handler.removeMessages(39);
		}
		if (firstPrepare) {
			firstPrepare = false;
			handler.sendEmptyMessage(37);
		}
		playerState = PlayerState.PLAYER_PREPARED;
		controller.setButtonTag(true);
		handler.sendEmptyMessage(111);
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops playback, closes the image cache and engine, saves the position and finishes, so
		// the activity does not stay alive once stopped. Engine shutdown errors, including a
		// missing native library, are ignored.
		videoView.stop();
		imageFetcher.closeCache();
		closeAllHttpRequest();
		listening = false;
		connectionLost = false;
		firstPrepare = false;
		try {
			MediaSDK.stopP2PEngine();
		}catch(Exception e){

		}catch(UnsatisfiedLinkError e2){

		}
		ChangeSp();
		stopped = true;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (playerThread != null) {
			playerThread.interrupt();
		}
		ChangeSp();
	}

	public void sendHttpRequest() {
		try {
			// Tells the local engine to switch to playId on playServer and reads the reply to its
			// end, which waits until the engine answers. Failures are ignored, so PlaybackStarter
			// goes on to post playback anyway.
			String uriAPI = "http://" + P2P_ENGINE + "/cmd.xml?cmd=switch_chan&id="
					+ playId + "&server=" + playServer;
			URL url = new URL(uriAPI);
			StringBuffer buffer = new StringBuffer();
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setAllowUserInteraction(false);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line = null;
			while ((line = in.readLine()) != null) {
				buffer.append(line).append("\n");
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
	}

	public void setDataSource(String url) {
		// In network mode, the state is reset to IDLE here, and readMediaTask sets PREPARING after
		// a successful connection.
		if (isLocalMode == false) {
			if (playerState != PlayerState.PLAYER_IDLE) {
				playerState = PlayerState.PLAYER_IDLE;
			}
		}
		mediaReadTask = (VideoPlayerActivity$readMediaTask) new VideoPlayerActivity$readMediaTask(
				this).execute(url);

	}
	public boolean checkPath(String path){
		// True when path already starts with the engine's base URL, so PlaybackStarter does not
		// add the prefix twice.
		if(path.startsWith("http://" + P2P_ENGINE + "/")){
			return true;
		} else {
			return false;
		}
	}


	// 频道 index 的第 sourceIndex 个源地址，相对地址接在服务器地址后
	static String sourceUrl(VideoPlayerActivity activity, int index) {
		// Callers pass sourceIndex - 1, so source 1 reads the first entry of urlList.
		String url = activity.urlList.get(index);
		return url.indexOf("://") < 0 ? activity.serverAddress + url : url;
	}

	// 主线程消息处理
	static class MainHandler extends Handler {
		private VideoPlayerActivity activity;

		MainHandler(VideoPlayerActivity activity) {
			super(android.os.Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			VideoPlayerActivity a = activity;
			if (a.stopped) {
				return;
			}
			switch (msg.what) {
			case 0:// 关闭提示框
				if (a.endDialog != null && a.endDialog.isShowing()) {
					a.endDialog.dismiss();
				}
				break;
			case Constant.REQUEST_CHANNELS_SUCCESS:// 频道列表已取得
				if (a.initData()) {
					a.beginFirstPlay();
				}
				break;
			case 3:// 列表取得异常，或列表已有时调整画面大小
				if (a.channelsByMenu != null) {
					android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) a.videoView
							.getLayoutParams();
					lp.width = a.videoWidth;
					lp.height = a.videoHeight;
					lp.leftMargin = a.videoX;
					lp.topMargin = a.videoY;
					a.videoView.setLayoutParams(lp);
					break;
				}
			// Reached directly or by falling through from case 3. The dialog is built only when
			// none is showing, so repeated failures do not stack dialogs.
			case Constant.REQUEST_CHANNELS_FAIL:// 列表取不到
				if (a.exitDialog == null || !a.exitDialog.isShowing()) {
					a.exitDialog = a.onMyCreateDialog(5);
					a.exitDialog.show();
				}
				break;
			case Constant.PLAY_CHANGE:// 换台: arg1 频道组, arg2 频道
				a.menuIndex = msg.arg1;
				a.secondMenuIndex = msg.arg2;
				// arg1 is a group position in menuIds and arg2 a channel position within that
				// group; the source resets to the first.
				a.currentChannel = a.channelsByMenu.get(a.menuIds.get(a.menuIndex)).get(a.secondMenuIndex);
				a.channelTitle = a.currentChannel.title;
				a.sourceIndex = 1;
				if (a.hasP2pGroup && a.menuIndex == 0) {
					a.isP2p = true;
					a.playServer = a.currentChannel.server;
					a.playId = a.currentChannel.id;
					a.playUrl = a.currentChannel.id + "." + a.currentChannel.format;
					a.sourceCount = 1;
				} else {
					a.isP2p = false;
					a.urlList = a.currentChannel.urlList;
					a.playUrl = sourceUrl(a, 0);
					a.sourceCount = a.currentChannel.tn;
				}
				a.beginFirstPlay();
				break;
			case Constant.CHANGE_SOURCE:// 换源，最后一个源之后回到第一个
				if (!a.isP2p && a.sourceCount > 1) {
					// Cycles through the sources: with 3 sources, index 1 goes to 2, 2 to 3, and 3
					// back to 1 (3 % 3 + 1).
					a.sourceIndex = a.sourceIndex % a.sourceCount + 1;
					a.playUrl = sourceUrl(a, a.sourceIndex - 1);
					a.beginFirstPlay();
				}
				break;
			case 33:// 播放失败：有下一个源就换源，否则提示
				// Unlike CHANGE_SOURCE, this stops at the last source: with 3 sources, a failure
				// on source 3 shows dialog 8 and closes it after two seconds.
				if (!a.isP2p && a.sourceIndex < a.sourceCount) {
					a.sourceIndex++;
					a.playUrl = sourceUrl(a, a.sourceIndex - 1);
					a.beginFirstPlay();
				} else {
					a.loadingView.setVisibility(View.GONE);
					a.endDialog = a.onMyCreateDialog(8);
					a.endDialog.show();
					sendEmptyMessageDelayed(0, 2000);
				}
				break;
			case 13:// 切换画面比例
				// Cycles the display modes 1, 2 and 3; from the default 2 it goes to 3, then 1,
				// then 2.
				a.displayMode = a.displayMode % 3 + 1;
				a.videoView.changeSurfaceSize(a.displayMode);
				break;
			case 15:// 缓冲
				// arg1 carries the MediaPlayer info code; any other code leaves the buffering view
				// unchanged.
				if (msg.arg1 == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					a.bufferingView.setVisibility(View.VISIBLE);
				} else if (msg.arg1 == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					a.bufferingView.setVisibility(View.GONE);
				}
				break;
			case Constant.RELOAD:// 播放器状态异常，重建后再播
				// Waits 500 ms after stopping before case 20 sets the source again.
				a.videoView.stop();
				sendEmptyMessageDelayed(20, 500);
				break;
			case 20:// 开始播放
				a.setDataSource(a.playUrl);
				break;
			case 111:// 已准备好
				// isPlayOK is static, and playOnSetTopBox clears it again at the next set-top-box
				// play.
				isPlayOK = true;
				a.loadingView.setVisibility(View.GONE);
				a.bufferingView.setVisibility(View.GONE);
				break;
			}
		}
	}

	// 退出确认计时和播放线程重启
	static class ExitHandler extends Handler {
		private VideoPlayerActivity activity;

		ExitHandler(VideoPlayerActivity activity) {
			super(android.os.Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 1 comes from stopMediaPlayer once the view has stopped; message 2 is the
			// delayed end of the double-back exit window.
			if (msg.what == 1) {
				restartPlayerThread(activity);
			} else if (msg.what == 2) {
				activity.exitPending = false;
			}
		}
	}

	// 停止卡住的播放器，然后让handler重启播放线程
	static class stopMediaPlayer extends Thread {
		private VideoViewTV videoView;
		private Handler handler;

		stopMediaPlayer(VideoPlayerActivity activity, VideoViewTV videoView, Handler handler) {
			this.videoView = videoView;
			this.handler = handler;
		}

		@Override
		public void run() {
			// The stop runs on this thread and the restart is posted after it, so
			// restartPlayerThread runs only once the view has stopped.
			videoView.stop();
			handler.sendEmptyMessage(1);
		}
	}

	// 焦点组件的按键交给activity
	static class KeyListener implements View.OnKeyListener {
		private VideoPlayerActivity activity;

		KeyListener(VideoPlayerActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// While the controller is showing, the key is not consumed here; otherwise the result
			// of onKeyDown decides.
			return !activity.controller.isShowing() && activity.onKeyDown(keyCode, event);
		}
	}

	// 启动P2P引擎
	static class ConnectRunnable implements Runnable {
		ConnectRunnable(VideoPlayerActivity activity) {
		}

		@Override
		public void run() {
			try {
				// A missing native library is ignored, so the activity keeps running without the
				// engine.
				MediaSDK.startP2PEngine();
			} catch (UnsatisfiedLinkError e) {
			}
		}
	}

	// 记下首次启动已完成
	static class FirstPlayTask extends android.os.AsyncTask<Void, Void, Void> {
		private VideoPlayerActivity activity;

		FirstPlayTask(VideoPlayerActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Writes to the "qipo" preference file, separate from the "alilive" file that holds
			// playback state.
			activity.getSharedPreferences("qipo", Context.MODE_PRIVATE).edit()
					.putBoolean("isfirst", false).commit();
			return null;
		}
	}

	// P2P频道：让本机引擎切到该频道，再播放引擎给出的地址
	static class PlaybackStarter extends Thread {
		private VideoPlayerActivity activity;

		PlaybackStarter(VideoPlayerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.sendHttpRequest();
			if (!activity.checkPath(activity.playUrl)) {
				activity.playUrl = "http://" + P2P_ENGINE + "/" + activity.playUrl;
			}
			activity.handler.sendEmptyMessage(20);
		}
	}

	static class TaskHolder {
	}

	// 对话框1：播放结束，退出
	static class PositiveClickListener implements android.content.DialogInterface.OnClickListener {
		private VideoPlayerActivity activity;

		PositiveClickListener(VideoPlayerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// Dismisses the dialog, saves the position and finishes; NetErrorNegativeListener
			// reuses this to exit on a network error.
			dialog.dismiss();
			activity.ChangeSp();
			activity.finish();
		}
	}

	// 关闭对话框
	static class NegativeClickListener implements android.content.DialogInterface.OnClickListener {
		NegativeClickListener(VideoPlayerActivity activity) {
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	static class DialogClickListener extends NegativeClickListener {
		DialogClickListener(VideoPlayerActivity activity) {
			super(activity);
		}
	}

	static class CollectDialogListener extends NegativeClickListener {
		CollectDialogListener(VideoPlayerActivity activity) {
			super(activity);
		}
	}

	// 网络错误：退出
	static class NetErrorNegativeListener extends PositiveClickListener {
		NetErrorNegativeListener(VideoPlayerActivity activity) {
			super(activity);
		}
	}

	// 网络错误：重试
	static class NetErrorPositiveListener implements android.content.DialogInterface.OnClickListener {
		private VideoPlayerActivity activity;

		NetErrorPositiveListener(VideoPlayerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			dialog.dismiss();
			// Retries the whole connect-and-load sequence from checkconnect.
			activity.checkconnect();
		}
	}

	// 刷新频道列表
	static class RefreshDialogListener implements android.content.DialogInterface.OnClickListener {
		private VideoPlayerActivity activity;

		RefreshDialogListener(VideoPlayerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			dialog.dismiss();
			// Requests a new ordinary list; the result arrives as REQUEST_CHANNELS_SUCCESS, which
			// runs initData again.
			activity.requestChannelList();
		}
	}

	static class RefreshConfirmListener extends RefreshDialogListener {
		RefreshConfirmListener(VideoPlayerActivity activity) {
			super(activity);
		}
	}
}
