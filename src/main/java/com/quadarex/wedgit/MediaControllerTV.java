/*
 * Draws a remote-control overlay for a live TV player: a channel list browsed by group with the
 * left and right keys, an info panel that swaps to a function panel on MENU, a volume panel, a
 * channel-number entry panel, an EPG strip and a replay list. Channel data lives in channelsMap,
 * keyed by the group ids in menuIds; menuIndex and channelIndex mark the playing channel, while
 * menuPosition marks the group being browsed. dispatchKeyEvent and the nested listener classes
 * change these fields and post the delayed steps to mHandler on the main looper: auto-hide after
 * 5000 ms (message 16), a list rebuild 300 ms after a group change (WAIT), and play requests
 * forwarded to parentHandler (message 4). initView must run before initContorl, because
 * initContorl ends in bindViews, which dereferences the panels that initView looks up.
 */
package com.quadarex.wedgit;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadarex.bean.Back;
import com.quadarex.bean.BackItem;
import com.quadarex.bean.Channel;
import com.quadarex.bitmapcache.ImageFetcher;
import com.quadarex.database.SqlLiteHelp;
import com.quadarex.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaControllerTV extends FrameLayout implements View.OnFocusChangeListener {

	/**
	 * Root whose children bindViews looks up: this view when built from XML, otherwise rootView or
	 * a freshly inflated layout, as chosen in setAnchorView.
	 */
	private View anchorView;
	private SeekBar voiceSeekBar = null;
	LinearLayout controllerLayout = null;
	LinearLayout voiceLayout = null;
	private LinearLayout functionLayout = null;
	private LinearLayout inforLayout = null;
	private LinearLayout epgLayout = null;
	private LinearLayout backListLayout = null;
	/**
	 * True while a panel may be open. show sets it and fires onShownListener only on a
	 * false-to-true change; the HIDE message recomputes it from the visibility of five panels.
	 */
	boolean showing = true;
	/**
	 * hide posts HIDE after this many ms so the close animations start before showing is
	 * recomputed; showVoice waits hideDelay + 100, that is 400 ms, before it reopens.
	 */
	int hideDelay = 300;// 自动隐藏的延迟毫秒数
	/**
	 * Bound to the main looper, so the Runnables and messages posted by TimeoutThread,
	 * ListLoaderThread and EpgHideThread reach the views on the UI thread.
	 */
	public Handler mHandler = new ControllerHandler(this);
	/**
	 * Handler of the player screen, set in initContorl; it receives play requests
	 * (Constant.PLAY_CHANGE), Constant.CHANGE_SOURCE and message 13 from TypeClickListener.
	 */
	Handler parentHandler;
	/**
	 * In stream units, from 0 to maxVolume; read from AudioManager in bindViews, stepped by
	 * VoiceUp and VoiceDown, and written back by VoiceSeekListener.
	 */
	int currentVolume = 0;// 当前音量
	private int maxVolume;
	/**
	 * Converts volume units to seek-bar progress; bindViews sets it to maxVolume / maxVolume,
	 * which is 1 for a non-zero maximum, so progress equals the volume.
	 */
	int volumeStep = 1;
	/**
	 * Set only by the XML constructor; when true, setAnchorView binds this view and never inflates
	 * a layout.
	 */
	private boolean initialized = false;
	AudioManager audioManager;
	private ImageView iconView;
	TextView currentTitle;
	TextView currentName;
	private ListView menuList;
	private MediaControllerTV$MenuAdapter menuAdapter;
	private ImageButton leftArrow;
	private ImageButton rightArrow;
	private ImageButton leftArrowBack;
	private ImageButton rightArrowBack;
	private TextView versionText;
	Button bootButton;
	/**
	 * Prefix joined to a channel's icon path in loadChannelIcon.
	 */
	private String server;
	/**
	 * Screen size handed to initView; panels are sized as integer fractions of it, for example a
	 * controller width of 1920 / 60 * 14 = 448.
	 */
	public int width = 0;
	public int height = 0;
	private Button typeButton;
	private Button collectButton;
	private Button backButton;
	private Button userButton;
	private TextView sourceText;
	private ImageView inforImage;
	private LinearLayout listLayout;
	private LinearLayout numberLayout;
	private LayoutAnimationController layoutAnimation;
	Context context;
	private View rootView;
	TextView voicePercentText;
	/**
	 * Index into menuIds of the group that holds the playing channel.
	 */
	int menuIndex = 0;
	/**
	 * Index into menuIds of the group shown in the channel list; left and right change it without
	 * touching playback, and a channel click copies it into menuIndex.
	 */
	int menuPosition = 0;
	/**
	 * Position of the playing channel inside its group's list; MenuAdapter takes it as its first
	 * click id.
	 */
	int channelIndex = 0;
	/**
	 * Maps a group id from menuIds to an ArrayList of Channel; id 99 holds the favourites that
	 * CollectClickListener edits.
	 */
	SparseArray channelsMap = null;
	private ImageFetcher imageFetcher;
	/**
	 * Held while the key is down so setLeftArrowBackground and setRightArrowBackground show the
	 * pressed arrow image.
	 */
	boolean leftPressed = false;
	boolean rightPressed = false;
	private boolean leftBackPressed = false;
	private boolean rightBackPressed = false;
	MediaControllerTV$OnHiddenListener onHiddenListener;
	private MediaControllerTV$OnShownListener onShownListener;
	String currentUrl;
	public static final int HIDE = 10;

	/**
	 * Channels of the browsed group; setItem and setMoreItem build buttons from it, so an index
	 * into it equals a button's position in channelList.
	 */
	ArrayList currentChannels = new ArrayList();
	/**
	 * Group ids in display order; menuNames maps each id to the title shown in currentTitle.
	 */
	ArrayList menuIds = null;
	HashMap menuNames = null;

	// 菜单列表
	LinearLayout channelList;
	/**
	 * While it is visible, MENU does not open the function panel; showList hides it when loading
	 * ends.
	 */
	private ProgressBar progressBar;
	ProgressBar backProgressBar;
	int selectedIndex;
	/**
	 * Position of the last focused channel button; showList, showMeun and the Back key return
	 * focus there, the Back key clamping it to the last child when the list is shorter.
	 */
	int focusIndex;
	TextView selectedNumber;
	boolean buttonTag = true;
	/**
	 * Title of the playing channel; MenuAdapter paints the row whose trimmed title equals it blue,
	 * and refreshCurrentChannel prints it.
	 */
	String currentTvName;
	public static final int MORE = 11;
	public static final int WAIT = 12;
	public static final int SHOW_END_DIALOG = 278;
	public static final int ANIM = 13;
	public static final int BACK = 14;
	/**
	 * Number of channel buttons built so far; setItem starts it at most at maxVisibleItems and
	 * each Down key may append one more.
	 */
	private int shownCount;
	private int maxVisibleItems = 15;
	/**
	 * Button count handed to TimeoutThread for the reveal in setItem.
	 */
	int loadedCount;
	boolean loadingList = true;
	/**
	 * Set by TimeoutThread once its reveal reaches past the last built button; until then the Down
	 * key appends nothing.
	 */
	boolean moreEnabled = false;
	/**
	 * Programme lines that setEpg renders, one TextView each; it must be set before setEpg runs.
	 */
	ArrayList epgItems = null;
	public boolean collectTag = false;
	boolean power = true;
	/**
	 * Mirrors the boolean "boot" in the "alilive" shared preferences; read in bindViews and
	 * flipped by BootClickListener.
	 */
	boolean bootEnabled = false;
	/**
	 * Replay entries for the selected entry of backInfo.timeList.
	 */
	ArrayList backItems;
	LinearLayout backList;
	TextView currentTitleBack;
	/**
	 * Index into backInfo.timeList and backInfo.backList; left and right wrap it around both ends.
	 */
	int backIndex;
	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	public static final int VIDEO_LAYOUT_SCALE = 1;
	public static final int VIDEO_LAYOUT_STRETCH = 2;
	public static final int VIDEO_LAYOUT_ZOOM = 3;
	public static final int VIDEO_LAYOUT_FULL = 4;
	public static final int VIDEO_LAYOUT_43 = 5;
	public static final int VIDEO_LAYOUT_169 = 6;
	/**
	 * Channel last passed to CleanList.
	 */
	Channel channel;
	/**
	 * Replay data for the current channel; null until loaded, and ListLoaderThread sets it to
	 * null.
	 */
	Back backInfo;

	/**
	 * Code-built controller: initialized stays false, so setAnchorView inflates the layout itself
	 * unless initView has already made rootView.
	 */
	public MediaControllerTV(Context context) {
		super(context);
		if (!initialized) {

			initAudio(context);
		}

	}

	/**
	 * XML-built controller: the view itself is the anchor, and initialized blocks inflation in
	 * setAnchorView.
	 */
	public MediaControllerTV(Context context, AttributeSet attrs) {
		super(context, attrs);
		anchorView = this;

		initialized = true;
		initAudio(context);

	}

	/**
	 * Stores the context that every resource lookup uses and fetches the AudioManager; returns
	 * true in every case.
	 */
	private boolean initAudio(Context context) {
		this.context = context;
		audioManager = (AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE);
		return true;
	}

	/**
	 * Empty, so inflating from XML binds nothing; views are bound later by setAnchorView or
	 * initContorl.
	 */
	@Override
	public void onFinishInflate() {
	}

	/**
	 * Fires onShownListener only when the controller was hidden. A non-zero timeout replaces any
	 * pending message 16, so the auto-hide fires timeout ms from now, for example 3000 ms after
	 * each digit in number entry; a zero timeout leaves the pending one as it is.
	 */
	public void show(int timeout) {
		if (!showing) {
			showing = true;
			if (onShownListener != null) {
				onShownListener.onShown();
			}
		}
		if (timeout != 0) {
			mHandler.removeMessages(16);
			Message msg = mHandler.obtainMessage(16);
			mHandler.sendMessageDelayed(msg, timeout);
		}
	}

	/**
	 * Three cases: a code-built controller that has rootView binds it; one without rootView clears
	 * its children and inflates the layout into itself; an XML-built one binds this view. Each
	 * ends in bindViews, which needs the panel fields that initView sets.
	 */
	public void setAnchorView(View view) {
		if (!initialized && rootView != null) {
			anchorView = rootView;
		} else if (!initialized) {
			removeAllViews();
			anchorView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(getResources().getIdentifier("mediacontroller_tv_qipo", "layout",
							context.getPackageName()), this);
		}
		bindViews(anchorView);

	}

	/**
	 * Wires the panels and loads the current state into them. It reads fields that only initView
	 * sets (selectedNumber, voiceLayout, inforLayout, channelList, currentName, controllerLayout,
	 * progressBar) as well as menuIds, menuNames and channelsMap, so both must be in place before
	 * it runs.
	 */
	private void bindViews(View view) {

		// 配置界面动画效果
		layoutAnimation = new LayoutAnimationController(
				AnimationUtils.loadAnimation(
						context,
						getResources().getIdentifier("list_item_qipo", "anim",
								context.getPackageName())));
		layoutAnimation.setOrder(LayoutAnimationController.ORDER_NORMAL);
		layoutAnimation.setDelay(0.2f);

		epgLayout = (LinearLayout) view.findViewById(getResources()
				.getIdentifier("epg_list", "id", context.getPackageName()));
		LayoutParams epgParams = (FrameLayout.LayoutParams) epgLayout
				.getLayoutParams();
		// Integer division comes first: a width of 1280 gives 21 * 12 = 252 px, not 256.
		epgParams.width = width / 60 * 12;
		epgParams.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		epgParams.setMargins(0, 20, 10, 20);
		epgLayout.setLayoutParams(epgParams);

		versionText = (TextView) view.findViewById(getResources()
				.getIdentifier("version", "id", context.getPackageName()));
		versionText.setText(context.getResources().getString(
				getResources().getIdentifier("version_qipo", "string",
						context.getPackageName()))
				+ "2.3.3");
		// Number entry takes its keys through this view, so it must be able to hold focus.
		selectedNumber.setFocusable(true);
		selectedNumber.setOnKeyListener(new SelectedNumberKeyListener(this));
		LayoutParams voiceParams = (FrameLayout.LayoutParams) voiceLayout
				.getLayoutParams();
		voiceParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		// Volume panel is 4/9 of the screen width, e.g. 1920 / 9 * 4 = 852 px.
		voiceParams.width = width / 9 * 4;
		voiceLayout.setLayoutParams(voiceParams);

		// 功能列表
		inforImage = (ImageView) super.findViewById(getResources()
				.getIdentifier("infor_image", "id", context.getPackageName()));
		// These rows are found on this view rather than on the view argument; that works because
		// initView inflates the layout into this.
		functionLayout = (LinearLayout) super.findViewById(getResources()
				.getIdentifier("function", "id", context.getPackageName()));
		sourceText = (TextView) super.findViewById(getResources()
				.getIdentifier("source", "id", context.getPackageName()));
		typeButton = (Button) super.findViewById(getResources().getIdentifier(
				"type", "id", context.getPackageName()));
		collectButton = (Button) super.findViewById(getResources()
				.getIdentifier("collect", "id", context.getPackageName()));
		backButton = (Button) super.findViewById((getResources().getIdentifier(
				"back", "id", context.getPackageName())));
		userButton = (Button) super.findViewById((getResources().getIdentifier(
				"user", "id", context.getPackageName())));
		bootButton = (Button) super.findViewById((getResources().getIdentifier(
				"boot", "id", context.getPackageName())));
		bootEnabled = context.getSharedPreferences("alilive",
				Context.MODE_PRIVATE).getBoolean("boot", false);
		// The label names the action a click performs: close when start at boot is enabled, open
		// when it is not.
		if (bootEnabled) {
			bootButton.setText(getResources().getIdentifier("boot_close_qipo",
					"string", context.getPackageName()));
		} else {
			bootButton.setText(getResources().getIdentifier("boot_open_qipo",
					"string", context.getPackageName()));
		}
		// All function rows share this one LayoutParams, height / 16 tall, e.g. 45 px on a
		// 720-line screen; changing it changes every row.
		LinearLayout.LayoutParams inforBtnParams = (LinearLayout.LayoutParams) sourceText
				.getLayoutParams();
		inforBtnParams.height = height / 16;
		inforBtnParams.width = LayoutParams.MATCH_PARENT;
		sourceText.setLayoutParams(inforBtnParams);
		typeButton.setLayoutParams(inforBtnParams);
		collectButton.setLayoutParams(inforBtnParams);
		backButton.setLayoutParams(inforBtnParams);
		// The back and boot rows start grey and not clickable.
		backButton.setClickable(false);
		backButton.setTextColor(Color.GRAY);
		userButton.setLayoutParams(inforBtnParams);
		bootButton.setLayoutParams(inforBtnParams);
		bootButton.setClickable(false);
		bootButton.setTextColor(Color.GRAY);
		sourceText.setOnClickListener(new SourceClickListener(this));
		typeButton.setOnClickListener(new TypeClickListener(this));
		collectButton.setOnClickListener(new CollectClickListener(this));
		bootButton.setOnClickListener(new BootClickListener(this));
		// Setting a click listener makes a view clickable again, so the boot row is disabled once
		// more after its listener is attached.
		bootButton.setClickable(false);
		bootButton.setTextColor(Color.GRAY);
		LayoutParams inforImageParams = (FrameLayout.LayoutParams) inforLayout
				.getLayoutParams();
		// Info panel is a fifth of the height and 7/13 of the width: 144 by 1029 px on a 1920 by
		// 720 screen.
		inforImageParams.height = height / 5;
		inforImageParams.width = width / 13 * 7;
		inforLayout.setLayoutParams(inforImageParams);

		listLayout = (LinearLayout) super.findViewById(getResources()
				.getIdentifier("ll_mediacontroller_list", "id",
						context.getPackageName()));

		view.setFocusable(true);
		view.setFocusableInTouchMode(true);

		// 主菜单
		leftArrow = (ImageButton) view.findViewById(getResources()
				.getIdentifier("ibt_mediacontroller_leftarrow", "id",
						context.getPackageName()));
		rightArrow = (ImageButton) view.findViewById(getResources()
				.getIdentifier("ibt_mediacontroller_rightarrow", "id",
						context.getPackageName()));
		leftArrow.setOnClickListener(new LeftArrowClickListener(this));
		rightArrow.setOnClickListener(new RightArrowClickListener(this));

		iconView = (ImageView) view.findViewById(getResources().getIdentifier(
				"iv_mediacontroller_icon1", "id", context.getPackageName()));

		currentTitle = (TextView) view.findViewById(getResources()
				.getIdentifier("tv_mediacontroller_currenttitle", "id",
						context.getPackageName()));
		// Title of the group at menuIndex; menuIds and menuNames must already be set.
		currentTitle.setText((CharSequence) menuNames.get(menuIds.get(menuIndex)));
		currentTitle.setOnFocusChangeListener(new TitleFocusListener(this));

		menuList = (ListView) view.findViewById(getResources().getIdentifier(
				"lv_mediacontroller_main", "id", context.getPackageName()));
		// Builds the channel buttons, browsing the playing group, only while no MenuAdapter exists
		// yet.
		if (channelsMap != null && menuAdapter == null) {
			loadingList = false;
			currentChannels = (ArrayList) channelsMap.get((Integer) menuIds
					.get(menuIndex));
			setItem();
		}
		// Shows "numid  title" of the playing channel; channelIndex must lie inside its group's
		// list.
		currentName.setText(((Channel) ((ArrayList) (channelsMap
				.get((Integer) menuIds.get(menuIndex))))
				.get(channelIndex)).numid
				+ "  "
				+ ((Channel) ((ArrayList) (channelsMap.get((Integer) menuIds
						.get(menuIndex)))).get(channelIndex)).title);
		loadChannelIcon();
		// Any key on the controller restarts the auto-hide countdown.
		controllerLayout.setOnKeyListener(new ControllerKeyListener(this));

		// Syncs the seek bar with the music stream so the panel opens at the real volume.
		if (voiceSeekBar != null) {
			currentVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			voiceSeekBar.setMax(maxVolume);
			volumeStep = maxVolume / maxVolume;
			voiceSeekBar.setThumbOffset(volumeStep);
			voiceSeekBar.setProgress(currentVolume * volumeStep);
		}
		voicePercentText = (TextView) view.findViewById(getResources()
				.getIdentifier("mediacontroller_tv_voice_percent", "id",
						context.getPackageName()));
		// Pads to two digits: volume 7 shows "07", 12 shows "12".
		if (currentVolume * volumeStep < 10) {
			voicePercentText.setText("0" + currentVolume * volumeStep);
		} else {
			voicePercentText.setText(currentVolume * volumeStep + "");
		}
		voiceSeekBar.setFocusable(true);
		voiceSeekBar.setOnKeyListener(new VoiceKeyListener(this));
		voiceSeekBar.setOnSeekBarChangeListener(new VoiceSeekListener(this));

		// Starts the 5000 ms countdown and focuses the button at focusIndex, so that button must
		// exist by now.
		showList();

		backListLayout = (LinearLayout) view.findViewById(getResources()
				.getIdentifier("ll_mediacontroller_back", "id",
						context.getPackageName()));
		LayoutParams backParams = (FrameLayout.LayoutParams) backListLayout
				.getLayoutParams();
		backParams.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		// Replay list has the controller's width, 14/60 of the screen.
		backParams.width = width / 60 * 14;
		backListLayout.setLayoutParams(backParams);
		backProgressBar = (ProgressBar) view.findViewById(getResources()
				.getIdentifier("progressBar_back", "id",
						context.getPackageName()));
		currentTitleBack = (TextView) view
				.findViewById(getResources().getIdentifier(
						"tv_mediacontroller_currenttitle_back", "id",
						context.getPackageName()));
		backList = (LinearLayout) view.findViewById(getResources()
				.getIdentifier("tv_list_back", "id", context.getPackageName()));
		currentTitleBack = (TextView) view.findViewById(getResources()
				.getIdentifier("tv_mediacontroller_currenttitle_back", "id",
						context.getPackageName()));
		leftArrowBack = (ImageButton) view.findViewById(getResources()
				.getIdentifier("ibt_mediacontroller_leftarrow_back", "id",
						context.getPackageName()));
		rightArrowBack = (ImageButton) view.findViewById(getResources()
				.getIdentifier("ibt_mediacontroller_rightarrow_back", "id",
						context.getPackageName()));

	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	public void setMediaPlayer(MediaControllerTV$MediaPlayerControl player) {
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * A touch release toggles the overlay: hide if showing, else open the channel menu with a 5000
	 * ms auto-hide. Returning true for every event, DOWN included, keeps the UP of the same
	 * gesture coming here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (isShowing()) {
				hide();
			} else {
				show(5000);
				showMeun();
			}
		}
		return true;
	}

	// 按键拦截-bofore it distribute to child views
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Intercepts keys before children see them. Branch order matters: Back release with the
		// info panel open first, then left or right while a function row has focus, then left or
		// right down and up while the volume panel is closed, then everything else. Only the last
		// branch passes the event to children, after Down may extend the list and MENU or a volume
		// key may be consumed.
		boolean handled = false;
		// Back release steps out one level: replay list to function panel, function panel to
		// channel list, otherwise hide.
		if (inforLayout != null && inforLayout.getVisibility() == View.VISIBLE
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// Replay list open: close it, return focus to its row in the function panel and
			// restart the countdown.
			if (backListLayout != null
					&& backListLayout.getVisibility() == View.VISIBLE) {
				mHandler.removeMessages(16);
				backListLayout
						.setAnimation(AnimationUtils.loadAnimation(context,
								getResources().getIdentifier(
										"list_close_qipo", "anim",
										context.getPackageName())));
				backListLayout.setVisibility(View.GONE);
				backButton.requestFocus();
				mHandler.sendMessageDelayed(mHandler.obtainMessage(16),
						5000);
			} else if (inforImage != null
					&& inforImage.getVisibility() == View.GONE) {
				// inforImage is gone only while showFunction's panel is up, so this branch
				// restores the channel list and the info image.
				mHandler.removeMessages(16);
				if (controllerLayout != null) {
					controllerLayout.setVisibility(View.VISIBLE);
				}
				if (listLayout != null) {
					listLayout.setVisibility(View.VISIBLE);
					listLayout
							.setAnimation(AnimationUtils.loadAnimation(
									context,
									getResources().getIdentifier(
											"list_open_qipo", "anim",
											context.getPackageName())));
				}
				functionLayout
						.setAnimation(AnimationUtils.loadAnimation(
								context,
								getResources().getIdentifier(
										"button_out_qipo", "anim",
										context.getPackageName())));
				functionLayout.setVisibility(View.GONE);
				inforImage.setVisibility(View.VISIBLE);
				inforImage
						.setAnimation(AnimationUtils.loadAnimation(
								context,
								getResources().getIdentifier(
										"infor_in_qipo", "anim",
										context.getPackageName())));
				// Refocuses the remembered channel button, clamped to the last one: focusIndex 7
				// with 5 buttons focuses button 4.
				if (channelList == null
						|| channelList.getChildCount() == 0) {
					channelList.requestFocus();
				} else {
					if (focusIndex < channelList.getChildCount()) {
						channelList.getChildAt(focusIndex).requestFocus();
					} else {
						channelList.getChildAt(
								channelList.getChildCount() - 1)
								.requestFocus();
					}
				}
				mHandler.sendMessageDelayed(mHandler.obtainMessage(16),
						5000);
			} else {
				// Only the plain info panel is open, so Back closes the overlay.
				mHandler.removeMessages(16);
				hide();
			}
			handled = true;
		} else if (sourceText != null && typeButton != null
				&& collectButton != null && bootButton != null
				&& (sourceText.hasFocus() || typeButton.hasFocus()
						|| collectButton.hasFocus() || bootButton.hasFocus())
				&& (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
			// Left or right on a function row only restarts the countdown; the event is returned
			// unconsumed without being passed to children.
			mHandler.removeMessages(16);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(16), 5000);
			handled = false;
		} else if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()
				&& KeyEvent.ACTION_DOWN == event.getAction()
				&& voiceLayout.getVisibility() != View.VISIBLE) {
			// Channel list open: move to the previous group without changing playback. If neither
			// list is open, handled stays false and the event goes no further.
			if (listLayout.getVisibility() != View.GONE) {
				mHandler.removeMessages(16);
				// Dropping queued WAIT messages means rapid presses rebuild the list once, for the
				// last group reached.
				mHandler.removeMessages(WAIT);
				mHandler.removeMessages(MORE);
				leftPressed = true;
				setLeftArrowBackground(true);
				if (menuNames != null && currentTitle != null) {
					// Wraps before the pre-decrement: with 5 groups, position 0 becomes 5, then 4.
					if (menuPosition == 0) {
						menuPosition = menuIds.size();
					}
					currentTitle.setAnimation(AnimationUtils.loadAnimation(
							context,
							getResources().getIdentifier("text_out_qipo",
									"anim", context.getPackageName())));
					currentTitle.setText((CharSequence) menuNames.get(menuIds
							.get(--menuPosition % menuIds.size())));
					currentTitle.setAnimation(AnimationUtils.loadAnimation(
							context,
							getResources().getIdentifier("text_in_qipo",
									"anim", context.getPackageName())));
					loadingList = false;
					// A group missing from channelsMap becomes an empty list, so the rebuild shows
					// no buttons.
					currentChannels = (ArrayList) channelsMap.get((Integer) menuIds
							.get(menuPosition));
					if (currentChannels == null) {
						currentChannels = new ArrayList();
					}
					// Buttons are cleared now and rebuilt 300 ms later by WAIT with arg1 1, which
					// runs setItem.
					channelList.removeAllViews();
					Message msg = new Message();
					msg.what = WAIT;
					msg.arg1 = 1;
					mHandler.sendMessageDelayed(msg, 300);
				}
				mHandler.sendMessageDelayed(mHandler.obtainMessage(16),
						5000);
				handled = true;
			} else if (backListLayout.getVisibility() != View.GONE) {
				mHandler.removeMessages(16);
				mHandler.removeMessages(WAIT);
				leftBackPressed = true;
				setLeftArrowBackground(false);
				if (backInfo != null && currentTitleBack != null) {
					if (backIndex > 0) {
						backIndex--;
					} else {
						backIndex = backInfo.timeList.size() - 1;
					}
					currentTitleBack.setAnimation(AnimationUtils
							.loadAnimation(
									context,
									getResources().getIdentifier(
											"text_out_qipo", "anim",
											context.getPackageName())));
					currentTitleBack.setText((CharSequence) backInfo.timeList
							.get(backIndex));
					currentTitleBack.setAnimation(AnimationUtils
							.loadAnimation(
									context,
									getResources().getIdentifier(
											"text_in_qipo", "anim",
											context.getPackageName())));
					// backInfo.backList holds one item list per timeList entry, so the same index
					// selects both.
					backItems = backInfo.backList.get(backIndex);
					backList.removeAllViews();
					Message msg = new Message();
					msg.what = WAIT;
					msg.arg1 = 2;
					mHandler.sendMessageDelayed(msg, 300);
				}
				mHandler.sendMessageDelayed(mHandler.obtainMessage(16),
						5000);
				handled = true;
			}
		} else if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()
				&& KeyEvent.ACTION_UP == event.getAction()
				&& voiceLayout.getVisibility() != View.VISIBLE) {
			// Release only resets the arrow image and the countdown; the group already changed on
			// the down event.
			if (listLayout.getVisibility() != View.GONE) {
				mHandler.removeMessages(16);
				leftPressed = false;
				setLeftArrowBackground(true);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(16), 5000);
				handled = true;
			} else if (backListLayout.getVisibility() != View.GONE) {
				mHandler.removeMessages(16);
				leftBackPressed = false;
				setLeftArrowBackground(false);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(16), 5000);
				handled = true;
			}
		} else if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()
				&& KeyEvent.ACTION_DOWN == event.getAction()
				&& voiceLayout.getVisibility() != View.VISIBLE) {
			if (listLayout.getVisibility() != View.GONE) {
				mHandler.removeMessages(16);
				mHandler.removeMessages(WAIT);
				mHandler.removeMessages(MORE);
				rightPressed = true;
				setRightArrowBackground(true);
				if (menuNames != null && currentTitle != null) {
					// Wraps before the pre-increment: the last position becomes -1, then 0.
					if (menuPosition == menuIds.size() - 1) {
						menuPosition = -1;
					}
					currentTitle.setAnimation(AnimationUtils.loadAnimation(
							context,
							getResources().getIdentifier("text_out_qipo",
									"anim", context.getPackageName())));
					currentTitle.setText((CharSequence) menuNames.get(menuIds
							.get(++menuPosition % menuIds.size())));
					currentTitle.setAnimation(AnimationUtils.loadAnimation(
							context,
							getResources().getIdentifier("text_in_qipo",
									"anim", context.getPackageName())));
					loadingList = false;
					currentChannels = (ArrayList) channelsMap.get((Integer) menuIds
							.get(menuPosition));
					if (currentChannels == null) {
						currentChannels = new ArrayList();
					}
					channelList.removeAllViews();
					Message msg = new Message();
					msg.what = WAIT;
					msg.arg1 = 1;
					mHandler.sendMessageDelayed(msg, 300);
				}
				mHandler.sendMessageDelayed(mHandler.obtainMessage(16),
						5000);
				handled = true;
			} else if (backListLayout.getVisibility() != View.GONE) {
				mHandler.removeMessages(16);
				mHandler.removeMessages(WAIT);
				rightBackPressed = true;
				setRightArrowBackground(false);
				if (backInfo != null && currentTitleBack != null) {
					// Step forward, wrapping from the last entry to 0.
					if (backIndex < backInfo.timeList.size() - 1) {
						backIndex++;
					} else {
						backIndex = 0;
					}
					currentTitleBack.setAnimation(AnimationUtils
							.loadAnimation(
									context,
									getResources().getIdentifier(
											"text_out_qipo", "anim",
											context.getPackageName())));
					currentTitleBack.setText((CharSequence) backInfo.timeList
							.get(backIndex));
					currentTitleBack.setAnimation(AnimationUtils
							.loadAnimation(
									context,
									getResources().getIdentifier(
											"text_in_qipo", "anim",
											context.getPackageName())));
					backItems = backInfo.backList.get(backIndex);
					backList.removeAllViews();
					Message msg = new Message();
					msg.what = WAIT;
					msg.arg1 = 2;
					mHandler.sendMessageDelayed(msg, 300);
				}
				mHandler.sendMessageDelayed(mHandler.obtainMessage(16),
						5000);
				handled = true;
			}
		} else if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()
				&& KeyEvent.ACTION_UP == event.getAction()
				&& voiceLayout.getVisibility() != View.VISIBLE) {
			if (listLayout.getVisibility() != View.GONE) {
				mHandler.removeMessages(16);
				rightPressed = false;
				setRightArrowBackground(true);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(16), 5000);
				handled = true;
			} else if (backListLayout.getVisibility() != View.GONE) {
				mHandler.removeMessages(16);
				rightBackPressed = false;
				setRightArrowBackground(false);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(16), 5000);
				handled = true;
			}
		} else {
			// Down in the channel list appends the next channel once TimeoutThread has finished:
			// with 15 of 40 shown it adds index 15 and shownCount becomes 16. The key still goes
			// to the children so focus can move onto the new button.
			if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()
					&& listLayout.getVisibility() != View.GONE) {
				if (shownCount < currentChannels.size() && moreEnabled) {
					shownCount++;
					setMoreItem(shownCount - 1);

				}
			} else {
				// MENU release opens the function panel only when nothing is loading and the
				// volume and replay panels are closed; it is consumed either way.
				if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
						&& event.getAction() == KeyEvent.ACTION_UP) {
					if (progressBar.getVisibility() == View.GONE
							&& voiceLayout.getVisibility() == View.GONE
							&& backListLayout.getVisibility() == View.GONE) {
						mHandler.removeMessages(16);
						showFunction();
						mHandler.sendMessageDelayed(mHandler.obtainMessage(16), 5000);
					}
					return true;
				}
				// Volume keys are swallowed while the volume panel is closed.
				if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event
						.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
						&& (voiceLayout == null
						|| voiceLayout.getVisibility() != View.VISIBLE)) {// 音量面板未显示时拦截音量键
					return true;
				}
			}
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up: 65000 gives "01:05" and 3725000
	 * gives "01:02:05". Remainders below a second are dropped.
	 */
	public static String stringForTime(long timeMs) {
		int totalSeconds = (int) (timeMs / 1000);

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes,
				seconds) : String.format("%02d:%02d", minutes, seconds);
	}

	/**
	 * Replaces the group list and retitles for menuIndex; currentTitle must already be bound.
	 */
	public void setMenu(ArrayList menuIds, HashMap menuNames) {
		this.menuNames = menuNames;
		this.menuIds = menuIds;
		currentTitle.setText((CharSequence) menuNames.get(menuIds.get(menuIndex)));
	}

	/**
	 * Stores new data without redrawing anything. With sort, menuIndex and menuPosition are each
	 * increased by one.
	 */
	public void setMediaControllerTVInfo(SparseArray channelsMap,
			String server, ArrayList menuIds, HashMap menuNames, boolean sort) {
		this.channelsMap = channelsMap;
		this.server = server;
		this.menuIds = menuIds;
		this.menuNames = menuNames;
		if (sort) {
			this.menuPosition = this.menuPosition + 1;
			this.menuIndex = this.menuIndex + 1;
		}
	}

	/**
	 * Sets the playing channel and rebuilds the MenuAdapter for its group; menuList is found in
	 * bindViews, which must have run.
	 */
	public void setMenuAndSecondMenuIds(int menuIndex, int channelIndex) {
		this.menuIndex = menuIndex;
		this.channelIndex = channelIndex;
		currentTvName = ((Channel) ((ArrayList) (channelsMap
				.get((Integer) menuIds.get(this.menuIndex))))
				.get(this.channelIndex)).title;
		menuAdapter = null;
		menuAdapter = new MediaControllerTV$MenuAdapter(
				this,
				context,
				(ArrayList) channelsMap.get((Integer) menuIds
						.get(this.menuIndex)));
		menuList.setAdapter(menuAdapter);
	}

	/**
	 * Stores the screen size, inflates the layout into this view and finds the panels by resource
	 * name; the inflater comes from this.context, the one given to the constructor.
	 */
	public void initView(Context context, int width, int height) {
		this.width = width;
		this.height = height;
		rootView = ((LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				getResources().getIdentifier("mediacontroller_tv_qipo",
						"layout", this.context.getPackageName()), this);
		controllerLayout = (LinearLayout) rootView.findViewById(getResources()
				.getIdentifier("ll_mediacontroller", "id",
						this.context.getPackageName()));
		LayoutParams params = (FrameLayout.LayoutParams) controllerLayout
				.getLayoutParams();
		params.height = LayoutParams.MATCH_PARENT;
		// Controller column: full height and 14/60 of the width.
		params.width = this.width / 60 * 14;
		controllerLayout.setLayoutParams(params);
		listLayout = (LinearLayout) rootView.findViewById(getResources()
				.getIdentifier("ll_mediacontroller_list", "id",
						this.context.getPackageName()));
		currentName = (TextView) rootView.findViewById(getResources()
				.getIdentifier("current_name", "id",
						this.context.getPackageName()));
		progressBar = (ProgressBar) rootView.findViewById(getResources()
				.getIdentifier("progressBar", "id",
						this.context.getPackageName()));
		numberLayout = (LinearLayout) rootView.findViewById(getResources()
				.getIdentifier("mediacontroller_number", "id",
						this.context.getPackageName()));
		selectedNumber = (TextView) rootView.findViewById(getResources()
				.getIdentifier("selected_number", "id",
						this.context.getPackageName()));
		channelList = (LinearLayout) rootView.findViewById(getResources()
				.getIdentifier("tv_list", "id", this.context.getPackageName()));
		progressBar = (ProgressBar) rootView.findViewById(getResources()
				.getIdentifier("progressBar", "id",
						this.context.getPackageName()));
		voiceSeekBar = (SeekBar) rootView.findViewById(getResources()
				.getIdentifier("mediacontroller_progressbar_voice", "id",
						this.context.getPackageName()));
		voiceLayout = (LinearLayout) rootView.findViewById(getResources()
				.getIdentifier("mediacontroller_voice_relaise", "id",
						this.context.getPackageName()));
		inforLayout = (LinearLayout) rootView.findViewById(getResources()
				.getIdentifier("mediacontroller_infor", "id",
						this.context.getPackageName()));

	}

	public void setFileName(String name) {
	}

	/**
	 * Rebuilds the channel buttons for currentChannels, at most maxVisibleItems (15). Sizes scale
	 * with width: at 1280 each button is 252 by 50 px with text size 21. Only the first starts
	 * visible; TimeoutThread reveals the rest 20 ms apart, and focus goes to the list.
	 */
	public void setItem() {
		channelList.removeAllViews();
		shownCount = currentChannels.size() > maxVisibleItems ? maxVisibleItems
				: currentChannels.size();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width
				/ 60 * 12, width / 60 * 12 / 5);
		params.setMargins(0, 5, 0, 5);
		for (int i = 0; i < shownCount; i++) {
			final String title = ((Channel) currentChannels.get(i)).title;
			final String tvId = ((Channel) currentChannels.get(i)).tvId;
			final Button button = new Button(context);
			button.setLayoutParams(params);
			button.setGravity(Gravity.LEFT);
			button.setGravity(Gravity.CENTER_VERTICAL);
			button.setPadding(10, 0, 10, 0);
			button.setSingleLine(true);
			button.setEllipsize(TruncateAt.MARQUEE);
			button.setTextSize(width / 60 * 12 / 12);
			button.setTextColor(Color.WHITE);
			button.setBackgroundResource(getResources().getIdentifier(
					"listview_item_background_qipo", "drawable",
					context.getPackageName()));
			button.setClickable(true);
			button.setFocusable(true);
			// Hidden so that TimeoutThread can reveal the buttons one by one.
			if (i != 0) {
				button.setVisibility(GONE);
			}
			// Listeners keep the index, which is the channel's position in currentChannels.
			button.setOnKeyListener(new ChannelItemKeyListener(this, i));
			button.setOnFocusChangeListener(new ChannelItemFocusListener(this, tvId, i, button));
			button.setOnClickListener(new ChannelItemClickListener(this, i, title, button));
			String numid = ((Channel) currentChannels.get(i)).numid;
			// Pads by numid length so titles line up: "5" gets three spaces, "12" two, "123" one.
			if (numid.length() == 1) {
				button.setText(" " + numid + "   " + title);
			} else if (numid.length() == 2) {
				button.setText(" " + numid + "  " + title);
			} else {
				button.setText(" " + numid + " " + title);
			}
			channelList.addView(button);
		}
		loadedCount = shownCount;
		selectedIndex = 0;
		loadingList = true;
		// In channel-list mode the thread sets moreEnabled once it passes the last button.
		new TimeoutThread(this, loadedCount, true).start();
		channelList.requestFocus();// 授权第一个按钮抢占焦点
	}

	/**
	 * Appends one visible button for currentChannels.get(index), styled like setItem's; index must
	 * be below currentChannels.size(), and callers keep shownCount in step.
	 */
	public void setMoreItem(final int index) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width
				/ 60 * 12, width / 60 * 12 / 5);
		params.setMargins(0, 5, 0, 5);
		final String title = ((Channel) currentChannels.get(index)).title;
		final String tvId = ((Channel) currentChannels.get(index)).tvId;
		final Button button = new Button(context);
		button.setLayoutParams(params);
		button.setGravity(Gravity.LEFT);
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setPadding(10, 0, 10, 0);
		button.setSingleLine(true);
		button.setEllipsize(TruncateAt.MARQUEE);
		button.setTextSize(width / 60 * 12 / 12);
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(getResources().getIdentifier(
				"listview_item_background_qipo", "drawable",
				context.getPackageName()));
		button.setClickable(true);
		button.setFocusable(true);

		button.setOnKeyListener(new MoreItemKeyListener(this, index));
		button.setOnFocusChangeListener(new MoreItemFocusListener(this, tvId, index, button));
		button.setOnClickListener(new MoreItemClickListener(this, index, title, button));
		String numid = ((Channel) currentChannels.get(index)).numid;
		if (numid.length() == 1) {
			button.setText(" " + numid + "   " + title);
		} else if (numid.length() == 2) {
			button.setText(" " + numid + "  " + title);
		} else {
			button.setText(" " + numid + " " + title);
		}
		channelList.addView(button);
	}

	/**
	 * The numid comes from the list at menuIndex and channelIndex, the name from currentTvName, so
	 * set that first.
	 */
	public void refreshCurrentChannel() {
		currentName.setText(((Channel) ((ArrayList) channelsMap
				.get((Integer) menuIds.get(menuIndex))).get(channelIndex)).numid
				+ "  " + currentTvName);
		loadChannelIcon();
	}

	public void setOnHiddenListener(MediaControllerTV$OnHiddenListener l) {
		onHiddenListener = l;
	}

	/**
	 * Fills the EPG strip with one single-line TextView per epgItems entry; text size is width /
	 * 60, e.g. 32 at 1920.
	 */
	public void setEpg() {
		epgLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < epgItems.size(); i++) {
			TextView view = new TextView(context);
			view.setLayoutParams(params);
			view.setGravity(Gravity.LEFT);
			view.setPadding(2, 2, 2, 2);
			view.setSingleLine(true);
			view.setEllipsize(TruncateAt.END);
			view.setTextSize(width / 60);
			view.setTextColor(Color.rgb(153, 153, 153));
			view.setText((CharSequence) epgItems.get(i));
			epgLayout.addView(view);
		}
	}

	/**
	 * Opens the info panel with its animation if it is closed.
	 */
	public void showInfor() {
		if (inforLayout != null
				&& inforLayout.getVisibility() != View.VISIBLE) {
			inforLayout.setVisibility(View.VISIBLE);
			inforLayout.setAnimation(AnimationUtils.loadAnimation(context,
					getResources().getIdentifier("bottom_open_qipo", "anim",
							context.getPackageName())));
		}
	}

	/**
	 * If the info panel is open it is closed first, and message 22 calls this again after
	 * hideDelay + 100 ms, so the volume panel appears after the close animation. Otherwise the
	 * controller, function, info and number panels are hidden, the seek bar takes focus, and the
	 * key that opened it applies one step with a fresh 5000 ms countdown.
	 */
	public void showVoice(int keyCode) {
		if (inforLayout.getVisibility() == View.VISIBLE) {
			hideInforLayout();
			Message msg = new Message();
			msg.what = 22;
			msg.arg1 = keyCode;
			mHandler.sendMessageDelayed(msg, hideDelay + 100);

		} else {
			controllerLayout.setVisibility(View.GONE);
			if (voiceLayout.getVisibility() != View.VISIBLE) {
				voiceLayout.setVisibility(View.VISIBLE);
				voiceLayout.setAnimation(AnimationUtils.loadAnimation(context,
						getResources().getIdentifier("bottom_open_qipo",
								"anim", context.getPackageName())));
			}
			functionLayout.setVisibility(View.GONE);
			inforLayout.setVisibility(View.GONE);
			numberLayout.setVisibility(View.GONE);
			voiceSeekBar.requestFocus();
			// Right or volume-up raises, left or volume-down lowers; other keys only open the
			// panel.
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
					|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				VoiceUp();
				mHandler.removeMessages(16);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(16), 5000);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
					|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				VoiceDown();
				mHandler.removeMessages(16);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(16), 5000);
			}
		}
	}

	/**
	 * Stops at 0. The seek bar's change listener, VoiceSeekListener, writes the new value to the
	 * music stream.
	 */
	public void VoiceDown() {
		if (currentVolume > 0) {
			currentVolume--;
			voiceSeekBar.setProgress(currentVolume * volumeStep);
			Log.v("tester####VoiceDown", "" + currentVolume + "" + "|");
		}
	}

	/**
	 * Stops at maxVolume; the new value reaches the stream the same way as in VoiceDown.
	 */
	public void VoiceUp() {
		if (currentVolume < maxVolume) {
			currentVolume++;
			voiceSeekBar.setProgress(currentVolume * volumeStep);
			Log.v("tester####VoiceUp", "" + currentVolume + "" + "|");
		}
	}

	/**
	 * Posts the same delayed message 22 as showVoice, without closing the info panel first.
	 */
	public void changeVoice(int keyCode) {
		Message msg = new Message();
		msg.what = 22;
		msg.arg1 = keyCode;
		mHandler.sendMessageDelayed(msg, hideDelay + 100);
	}

	/**
	 * Number entry replaces all other panels. keyCode - KEYCODE_0 maps KEYCODE_0..KEYCODE_9 to the
	 * digits 0..9.
	 */
	public void showNumber(int keyCode) {
		controllerLayout.setVisibility(View.GONE);
		voiceLayout.setVisibility(View.GONE);
		functionLayout.setVisibility(View.GONE);
		inforLayout.setVisibility(View.GONE);
		numberLayout.setVisibility(View.VISIBLE);
		// The digit replaces any earlier text, starting a new number; later digits arrive at
		// SelectedNumberKeyListener.
		selectedNumber.requestFocus();
		selectedNumber.setText((keyCode - KeyEvent.KEYCODE_0) + "");
	}

	public boolean getProgressState() {
		return (progressBar.getVisibility() == View.VISIBLE) ? true : false;
	}

	/**
	 * True when the info panel is open showing its image rather than the function panel.
	 */
	public boolean getInforLayoutStatus() {
		return (inforImage != null
				&& inforImage.getVisibility() == View.VISIBLE && inforLayout
				.getVisibility() == View.VISIBLE) ? true : false;
	}

	public String getMenuName() {
		return currentTitle.getText().toString();
	}

	/**
	 * Moves the list to a group and makes (position, cid) the playing channel without sending a
	 * play request. Returns quietly if the views are not yet bound. The list is rebuilt 300 ms
	 * later via WAIT.
	 */
	public void setClickId(int position, int cid) {
		if (channelList == null || currentTitle == null || currentName == null) {
			return;
		}
		this.menuIndex = position;
		this.channelIndex = cid;
		menuPosition = menuIndex;
		loadingList = false;
		currentChannels = (ArrayList) channelsMap.get((Integer) menuIds.get(menuPosition));
		channelList.removeAllViews();
		Message msg = new Message();
		msg.what = WAIT;
		msg.arg1 = 1;
		mHandler.sendMessageDelayed(msg, 300);
		currentTitle.setAnimation(AnimationUtils.loadAnimation(context,
				getResources().getIdentifier("text_out_qipo", "anim",
						context.getPackageName())));
		currentTitle.setText((CharSequence) menuNames.get(menuIds.get(menuPosition
				% menuIds.size())));
		currentTitle.setAnimation(AnimationUtils.loadAnimation(context,
				getResources().getIdentifier("text_in_qipo", "anim",
						context.getPackageName())));
		// cid must lie inside the group's list.
		currentName.setText(((Channel) currentChannels.get(channelIndex)).numid + "  "
				+ ((Channel) currentChannels.get(channelIndex)).title);
		loadChannelIcon();
	}

	/**
	 * Whether a channel key may change channel now. Checked in order: a channel or replay list
	 * open gives false, the info panel open gives true, number entry gives false, and otherwise
	 * true once any of these views exists; before initView it is false.
	 */
	public boolean getChangeTvState() {
		boolean change = false;
		if ((listLayout != null && listLayout.getVisibility() == View.VISIBLE)
				|| (backListLayout != null && backListLayout.getVisibility() == View.VISIBLE)) {
			change = false;
		} else if (inforLayout != null
				&& inforLayout.getVisibility() == View.VISIBLE) {
			change = true;
		} else if ((numberLayout != null && numberLayout.getVisibility() == View.VISIBLE)) {
			change = false;
		} else if (listLayout != null || backListLayout != null
				|| inforLayout != null || numberLayout != null) {
			change = true;
		}
		return change;
	}

	public void ProgressGetFocus() {
		progressBar.requestFocus();
	}

	/**
	 * Replaces the channel data. If the playing group is missing both indices reset to 0; if only
	 * the channel index is past the end it resets to 0. Then it renames the playing channel and
	 * rebuilds the MenuAdapter.
	 */
	public void setSparseChannels(SparseArray channelsMap) {
		this.channelsMap = null;
		this.channelsMap = channelsMap;
		if(channelsMap.get((Integer) menuIds.get(menuIndex))==null){
			menuIndex=0;
			channelIndex=0;
		}else{
		if ((channelIndex >= ((ArrayList) channelsMap.get((Integer) menuIds
				.get(menuIndex))).size())) {
			channelIndex = 0;
		}}
		currentTvName = ((Channel) ((ArrayList) channelsMap.get((Integer) menuIds
				.get(menuIndex))).get(channelIndex)).title;
		menuAdapter = null;
		menuAdapter = new MediaControllerTV$MenuAdapter(
				this,
				context,
				(ArrayList) channelsMap.get((Integer) menuIds
						.get(menuIndex)));
		menuList.setAdapter(menuAdapter);
	}

	public void setPower(boolean current) {
		power = current;
	}

	/**
	 * Plays the next channel. Inside a group it only steps channelIndex; at the end it moves to
	 * channel 0 of the next group, wrapping after the last, calls itself again for a missing or
	 * empty group, redraws the list for that group and retitles it. Either way message 4 asks the
	 * parent to play and the header is refreshed.
	 */
	public void PlayNext() {
		if (channelsMap.get((Integer) menuIds.get(menuIndex)) != null
				&& channelIndex < ((ArrayList) channelsMap.get((Integer) menuIds
				.get(menuIndex))).size() - 1) {
			channelIndex = channelIndex + 1;
			currentTvName = ((Channel) ((ArrayList) channelsMap.get((Integer) menuIds
					.get(menuIndex))).get(channelIndex)).title;
			// Removing first keeps at most one play request queued; the handler reads menuIndex
			// and channelIndex when it runs, not now.
			mHandler.removeMessages(4);
			mHandler.sendEmptyMessage(4);
		} else {
			mHandler.removeMessages(WAIT);
			channelIndex = 0;
			// Wraps to -1 so the pre-increment lands on 0.
			if (menuIndex == menuIds.size() - 1) {
				menuIndex = -1;
			}
			currentTitle.setText((CharSequence) menuNames.get(menuIds
					.get(++menuIndex % menuIds.size())));
			if (channelsMap.get((Integer) menuIds.get(menuIndex)) == null
					|| ((ArrayList) channelsMap.get((Integer) menuIds
							.get(menuIndex))).size() == 0) {
				PlayNext();
			} else {
				currentTvName = ((Channel) ((ArrayList) channelsMap.get((Integer) menuIds
						.get(menuIndex))).get(channelIndex)).title;
			}
			loadingList = false;
			currentChannels = (ArrayList) channelsMap.get((Integer) menuIds
					.get(menuIndex));
			channelList.removeAllViews();
			Message msg = new Message();
			msg.what = WAIT;
			msg.arg1 = 1;
			mHandler.sendMessageDelayed(msg, 300);
			// The list now browses the playing group.
			menuPosition = menuIndex;
			mHandler.removeMessages(4);
			mHandler.sendEmptyMessage(4);
		}
		refreshCurrentChannel();
	}

	/**
	 * Mirror of PlayNext: from channel 0 it goes to the last channel of the previous group,
	 * wrapping before the first and skipping missing or empty groups.
	 */
	public void PlayLast() {
		if (channelIndex > 0) {
			channelIndex = channelIndex - 1;
			currentTvName = ((Channel) ((ArrayList) channelsMap.get((Integer) menuIds
					.get(menuIndex))).get(channelIndex)).title;
			mHandler.removeMessages(4);
			mHandler.sendEmptyMessage(4);
		} else {
			mHandler.removeMessages(WAIT);
			// Wraps: menuIndex 0 becomes the size, then the pre-decrement gives size - 1.
			if (menuIndex == 0) {
				menuIndex = menuIds.size();
			}
			currentTitle.setText((CharSequence) menuNames.get(menuIds
					.get(--menuIndex % menuIds.size())));
			// Last channel of the new group, or 0 when the group is missing.
			channelIndex = channelsMap.get((Integer) menuIds.get(menuIndex)) == null ? 0
					: ((ArrayList) channelsMap.get((Integer) menuIds
					.get(menuIndex))).size() - 1;
			if (channelsMap.get((Integer) menuIds.get(menuIndex)) == null
					|| ((ArrayList) channelsMap.get((Integer) menuIds
							.get(menuIndex))).size() == 0) {
				PlayLast();
			} else {
				currentTvName = ((Channel) ((ArrayList) channelsMap.get((Integer) menuIds
						.get(menuIndex))).get(channelIndex)).title;
			}
			loadingList = false;
			currentChannels = (ArrayList) channelsMap.get((Integer) menuIds
					.get(menuIndex));
			channelList.removeAllViews();
			Message msg = new Message();
			msg.what = WAIT;
			msg.arg1 = 1;
			mHandler.sendMessageDelayed(msg, 300);
			menuPosition = menuIndex;
			mHandler.removeMessages(4);
			mHandler.sendEmptyMessage(4);

		}
		refreshCurrentChannel();
	}

	/**
	 * After a favourite is added, appends its button if group 99 is browsed and the list had shown
	 * all earlier entries: with 3 favourites shown, a fourth gives size 4 and shownCount 3, so
	 * index 3 is appended.
	 */
	public void addButton() {
		if (((Integer) menuIds.get(menuPosition)).intValue() == 99) {
			currentChannels = (ArrayList) channelsMap.get((Integer) menuIds
					.get(menuPosition));
			if (shownCount == currentChannels.size() - 1) {
				setMoreItem(shownCount);
				shownCount++;
			}
		}
	}

	public void setCurrentTVName(String tvName) {
		this.currentTvName = tvName;
	}

	/**
	 * After a favourite is removed, drops its button when group 99 is browsed and the button
	 * exists; channelIndex goes down by one if the favourites are also the playing group.
	 */
	public void removeButton(int position) {
		if (((Integer) menuIds.get(menuPosition)).intValue() == 99) {
			currentChannels = (ArrayList) channelsMap.get((Integer) menuIds
					.get(menuPosition));
			if (channelList.getChildCount() > position) {
				channelList.removeViewAt(position);
				shownCount--;
				if (menuPosition == menuIndex) {
					channelIndex--;
				}
			}
		}
	}

	/**
	 * 1 marks the channel a favourite, so the row offers to cancel; 2 marks it not; other values
	 * change nothing.
	 */
	public void setCollectState(int type) {
		if (type == 1) {
			collectTag = true;
			collectButton.setText(getResources().getIdentifier(
					"cancel_collect_qipo", "string", context.getPackageName()));
			collectButton.setClickable(true);
		} else if (type == 2) {
			collectTag = false;
			collectButton.setText(getResources().getIdentifier(
					"add_collect_qipo", "string", context.getPackageName()));
			collectButton.setClickable(true);
		}
	}

	public void setOnShownListener(MediaControllerTV$OnShownListener l) {
		onShownListener = l;
	}

	/**
	 * Resets the replay panel to its loading state for a new channel and starts ListLoaderThread
	 * only when the replay list is open.
	 */
	public void CleanList(Channel channel) {
		this.channel = channel;
		if (backList != null) {
			backList.removeAllViews();
			backList.setVisibility(View.GONE);
			backProgressBar.setVisibility(View.VISIBLE);
			currentTitleBack.setText(context.getResources().getString(
					getResources().getIdentifier("loading_qipo", "string",
							context.getPackageName())));
		}
		backInfo = null;
		backIndex = 0;
		if (backListLayout.getVisibility() == View.VISIBLE) {
			new ListLoaderThread(this).start();
		}
	}

	/**
	 * Closes one panel per call, in this order: volume, number entry, channel list with info,
	 * replay list (restoring the info image), info alone. Each call made while showing also closes
	 * the EPG. HIDE follows after hideDelay and either restarts the countdown, if a panel is still
	 * open, or fires onHiddenListener.
	 */
	public void hide() {

		try {
			if (showing) {
				if (mHandler.hasMessages(17)) {
					mHandler.removeMessages(17);
				}
				hideEpg();
				if (epgLayout != null && epgLayout.getVisibility() == View.VISIBLE) {
					epgLayout.setAnimation(AnimationUtils.loadAnimation(
							context,
							getResources().getIdentifier("epg_out_qipo",
									"anim", context.getPackageName())));
					epgLayout.setVisibility(View.GONE);
					epgLayout.removeAllViews();
				}
				if (voiceLayout != null
						&& voiceLayout.getVisibility() == View.VISIBLE) {
					voiceLayout.setAnimation(AnimationUtils.loadAnimation(
							context,
							getResources().getIdentifier("bottom_close_qipo",
									"anim", context.getPackageName())));
					voiceLayout.setVisibility(View.GONE);
				} else if (numberLayout != null
						&& numberLayout.getVisibility() == View.VISIBLE) {
					numberLayout.setVisibility(View.GONE);
				} else if (listLayout != null
						&& listLayout.getVisibility() == View.VISIBLE) {
					listLayout.setAnimation(AnimationUtils.loadAnimation(
							context,
							getResources().getIdentifier("list_close_qipo",
									"anim", context.getPackageName())));
					inforLayout.setAnimation(AnimationUtils
							.loadAnimation(
									context,
									getResources().getIdentifier(
											"bottom_close_qipo", "anim",
											context.getPackageName())));
					listLayout.setVisibility(View.GONE);
					inforLayout.setVisibility(View.GONE);
				} else if (backListLayout != null
						&& backListLayout.getVisibility() == View.VISIBLE) {
					backListLayout.setAnimation(AnimationUtils
							.loadAnimation(
									context,
									getResources().getIdentifier(
											"list_close_qipo", "anim",
											context.getPackageName())));
					backListLayout.setVisibility(View.GONE);
					functionLayout.setAnimation(AnimationUtils
							.loadAnimation(
									context,
									getResources().getIdentifier(
											"button_out_qipo", "anim",
											context.getPackageName())));
					functionLayout.setVisibility(View.GONE);
					// Restores the info image hidden by showFunction so the next opening of the
					// info panel shows it.
					inforImage.setVisibility(View.VISIBLE);
					inforImage.setAnimation(AnimationUtils.loadAnimation(
							context,
							getResources().getIdentifier("infor_in_qipo",
									"anim", context.getPackageName())));
					inforLayout.setAnimation(AnimationUtils
							.loadAnimation(
									context,
									getResources().getIdentifier(
											"bottom_close_qipo", "anim",
											context.getPackageName())));
					inforLayout.setVisibility(View.GONE);

				} else if (inforLayout != null
						&& inforLayout.getVisibility() == View.VISIBLE
						&& (listLayout == null || listLayout.getVisibility() != View.VISIBLE)) {
					// Function panel up: swap it back to the info image before closing.
					if (inforImage != null
							&& inforImage.getVisibility() == View.GONE) {
						functionLayout.setAnimation(AnimationUtils
								.loadAnimation(
										context,
										getResources().getIdentifier(
												"button_out_qipo", "anim",
												context.getPackageName())));
						functionLayout.setVisibility(View.GONE);
						inforImage.setVisibility(View.VISIBLE);
						inforImage.setAnimation(AnimationUtils.loadAnimation(
								context,
								getResources().getIdentifier("infor_in_qipo",
										"anim", context.getPackageName())));
					}
					inforLayout.setAnimation(AnimationUtils
							.loadAnimation(
									context,
									getResources().getIdentifier(
											"bottom_close_qipo", "anim",
											context.getPackageName())));
					inforLayout.setVisibility(View.GONE);
				}
				// HIDE recomputes showing once the close animations have started.
				mHandler.sendEmptyMessageDelayed(HIDE, hideDelay);
			}
		} catch (IllegalArgumentException ex) {
		}
	}

	/**
	 * tag true drives the channel-list arrow, false the replay-list arrow; each shows its pressed
	 * image while its pressed flag is set.
	 */
	public void setLeftArrowBackground(boolean tag) {
		if (tag) {
			if (leftArrow != null) {
				if (leftPressed) {
					leftArrow.setImageResource(getResources().getIdentifier(
							"arrow_letf_pressed_qipo", "drawable",
							context.getPackageName()));
				} else {
					leftArrow.setImageResource(getResources().getIdentifier(
							"arrow_left_up_qipo", "drawable",
							context.getPackageName()));
				}
			}
		} else {
			if (leftArrowBack != null) {
				if (leftBackPressed) {
					leftArrowBack.setImageResource(getResources().getIdentifier(
							"arrow_letf_pressed_qipo", "drawable",
							context.getPackageName()));
				} else {
					leftArrowBack.setImageResource(getResources().getIdentifier(
							"arrow_left_up_qipo", "drawable",
							context.getPackageName()));
				}
			}
		}
	}

	/**
	 * Same as setLeftArrowBackground, for the right arrows.
	 */
	public void setRightArrowBackground(boolean tag) {
		if (tag) {
			if (rightArrow != null) {
				if (rightPressed) {
					rightArrow.setImageResource(getResources().getIdentifier(
							"arrow_right_pressed_qipo", "drawable",
							context.getPackageName()));
				} else {
					rightArrow.setImageResource(getResources().getIdentifier(
							"arrow_right_up_qipo", "drawable",
							context.getPackageName()));
				}
			}
		} else {
			if (rightArrowBack != null) {
				if (rightBackPressed) {
					rightArrowBack.setImageResource(getResources()
							.getIdentifier("arrow_right_pressed_qipo",
									"drawable", context.getPackageName()));
				} else {
					rightArrowBack.setImageResource(getResources()
							.getIdentifier("arrow_right_up_qipo", "drawable",
									context.getPackageName()));
				}
			}
		}
	}

	/** The channel at menuIndex and channelIndex, the one the panel's functions act on. */
	Channel currentChannel() {
		// removeButton leaves -1 after removing favourite 0, so that PlayNext lands on the new first one.
		return (Channel) ((ArrayList) channelsMap.get((Integer) menuIds.get(menuIndex))).get(Math.max(0, channelIndex));
	}

	/**
	 * Swaps the channel list and info image for the function panel, keeping the info panel open.
	 * Focus lands on sourceText, the first function entry. The collect button tells whether the
	 * current channel is a favourite.
	 */
	public void showFunction() {
		// Looks up whether the playing channel is stored as a favourite, so the collect row offers
		// add or cancel.
		if (channelsMap != null) {
			setCollectState(new SqlLiteHelp(context).hasTv(currentChannel().id) ? 1 : 2);
		}
		if (inforLayout != null
				&& inforLayout.getVisibility() != View.VISIBLE) {
			inforLayout.setVisibility(View.VISIBLE);
			inforLayout.setAnimation(AnimationUtils.loadAnimation(context,
					getResources().getIdentifier("bottom_open_qipo", "anim",
							context.getPackageName())));
		}
		if (listLayout != null
				&& listLayout.getVisibility() != View.GONE) {
			listLayout.setAnimation(AnimationUtils.loadAnimation(context,
					getResources().getIdentifier("list_close_qipo", "anim",
							context.getPackageName())));
			listLayout.setVisibility(View.GONE);
		}
		if(inforImage!=null){
			inforImage.setAnimation(AnimationUtils.loadAnimation(context,
					getResources().getIdentifier("infor_out_qipo", "anim",
							context.getPackageName())));
			inforImage.setVisibility(View.GONE);
		}
		if (functionLayout != null) {
			functionLayout.setVisibility(View.VISIBLE);
			functionLayout.setAnimation(AnimationUtils.loadAnimation(context,
					getResources().getIdentifier("button_in_qipo", "anim",
							context.getPackageName())));
			// Focus goes to the panel and then to sourceText, its first row.
			functionLayout.requestFocus();
			sourceText.requestFocus();

		}
	}

	/**
	 * Opens the EPG only while the channel list is open; EpgHideThread schedules its close,
	 * message 17, 5000 ms later.
	 */
	public void showEpg() {
		if (listLayout.getVisibility() == View.VISIBLE && epgLayout != null
				&& epgLayout.getVisibility() == View.GONE) {
			epgLayout.setAnimation(AnimationUtils.loadAnimation(context,
					getResources().getIdentifier("epg_in_qipo", "anim",
							context.getPackageName())));
			epgLayout.setVisibility(View.VISIBLE);
			new EpgHideThread(this).start();
		}
	}

	/**
	 * Also removes the entries, so setEpg must refill the strip before it is shown again.
	 */
	public void hideEpg() {
		if (epgLayout != null
				&& epgLayout.getVisibility() == View.VISIBLE) {
			epgLayout.setAnimation(AnimationUtils.loadAnimation(context,
					getResources().getIdentifier("epg_out_qipo", "anim",
							context.getPackageName())));
			epgLayout.setVisibility(View.GONE);
			epgLayout.removeAllViews();
		}
	}

	public void setBackFlag(boolean tag) {
	}

	public void setType(boolean tag) {
	}

	public void setAnimationStyle(int animationStyleAlpha) {
	}

	/**
	 * Opens the channel list and cancels the pending auto-hide without starting a new one.
	 */
	public void show() {
		mHandler.removeMessages(16);
		controllerLayout.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.VISIBLE);
		listLayout.setAnimation(AnimationUtils.loadAnimation(context,
				getResources().getIdentifier("list_open_qipo", "anim",
						context.getPackageName())));
		listLayout.requestFocus();
	}

	/**
	 * Called when loading ends: hides the progress bar, focuses the button at focusIndex, which
	 * must exist, opens the info panel if the controller is visible and starts the 5000 ms
	 * countdown.
	 */
	public void showList() {
		mHandler.removeMessages(16);
		progressBar.setVisibility(View.GONE);
		channelList.setVisibility(View.VISIBLE);
		channelList.getChildAt(focusIndex).requestFocus();
		if (controllerLayout.getVisibility() == View.VISIBLE) {
			inforLayout.setVisibility(View.VISIBLE);
			inforLayout.setAnimation(AnimationUtils.loadAnimation(context,
					getResources().getIdentifier("bottom_open_qipo", "anim",
							context.getPackageName())));
		}
		mHandler.sendMessageDelayed(mHandler.obtainMessage(16), 5000);
	}

	/**
	 * Opens the channel list and info panel and closes the volume, function and number panels; the
	 * countdown is left to the caller, such as onTouchEvent's show(5000).
	 */
	public void showMeun() {
		controllerLayout.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.VISIBLE);
		listLayout.setAnimation(AnimationUtils.loadAnimation(context,
				getResources().getIdentifier("list_open_qipo", "anim",
						context.getPackageName())));
		if (controllerLayout.getVisibility() == View.VISIBLE && inforLayout!=null&&inforLayout.getVisibility() != View.VISIBLE) {
			inforLayout.setVisibility(View.VISIBLE);
			inforLayout.setAnimation(AnimationUtils.loadAnimation(context,
					getResources().getIdentifier("bottom_open_qipo", "anim",
							context.getPackageName())));
		}
		voiceLayout.setVisibility(View.GONE);
		if(functionLayout!=null){
			functionLayout.setVisibility(View.GONE);	
		}
		numberLayout.setVisibility(View.GONE);
		if (channelList != null && channelList.getChildAt(focusIndex) != null) {
			channelList.getChildAt(focusIndex).requestFocus();
		}
	}

	/**
	 * Closes the info panel only when it shows its image and neither list is open.
	 */
	public void hideInforLayout() {
		if (inforImage != null && inforImage.getVisibility() != View.GONE) {
			if (listLayout.getVisibility() != View.VISIBLE && backListLayout.getVisibility() != View.VISIBLE) {
				inforLayout.setAnimation(AnimationUtils.loadAnimation(context,
						getResources().getIdentifier("bottom_close_qipo",
								"anim", context.getPackageName())));
				inforLayout.setVisibility(View.GONE);
			}
		}
	}

	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * Opens the replay list. The countdown restarts here only once backInfo exists; while loading,
	 * the BACK message restarts it.
	 */
	public void showBackList() {
		mHandler.removeMessages(16);
		if (backListLayout != null && backListLayout.getVisibility() != View.VISIBLE) {
			backListLayout.setVisibility(View.VISIBLE);
			backListLayout.setAnimation(AnimationUtils.loadAnimation(context,
					getResources().getIdentifier("list_open_qipo", "anim",
							context.getPackageName())));
			backListLayout.requestFocus();
			if (backList != null && backList.getVisibility() == View.VISIBLE) {
				backList.requestFocus();
			}
		}
		if (backInfo != null) {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(16), 5000);
		}
	}

	/**
	 * Builds one button per replay item. The label is characters 8-9 and 10-11 of startTime joined
	 * by a colon, then the title, so startTime needs at least 12 characters. As in setItem, only
	 * the first starts visible.
	 */
	public void setBackItem() {
		backList.removeAllViews();
		int listSize = backItems.size();
		int width = this.width / 60 * 12;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				width / 5);
		params.setMargins(0, 5, 0, 5);
		for (int i = 0; i < listSize; i++) {
			BackItem item = (BackItem) backItems.get(i);
			final String title = item.title;
			final String startTime = item.startTime;
			final String endTime = item.endTime;
			final Button button = new Button(context);
			button.setLayoutParams(params);
			button.setGravity(Gravity.LEFT);
			button.setGravity(Gravity.CENTER_VERTICAL);
			button.setPadding(10, 0, 10, 0);
			button.setSingleLine(true);
			button.setEllipsize(TruncateAt.MARQUEE);
			// width here is the local 12/60 slice of the screen: 1280 gives 252 and a text size of
			// 28.
			button.setTextSize(width / 9);
			button.setTextColor(Color.WHITE);
			button.setBackgroundResource(getResources().getIdentifier(
					"listview_item_background_qipo", "drawable",
					context.getPackageName()));
			button.setClickable(true);
			button.setFocusable(true);
			if (i != 0) {
				button.setVisibility(GONE);
			}
			button.setOnKeyListener(new BackItemKeyListener(this, i));
			button.setOnFocusChangeListener(new BackItemFocusListener(this, button));
			button.setOnClickListener(new BackItemClickListener(this, button, title, startTime, endTime));
			button.setText(item.startTime.substring(8, 10) + ":"
					+ item.startTime.substring(10, 12) + " " + title);
			backList.addView(button);
		}
		loadingList = true;
		new TimeoutThread(this, backItems.size(), false).start();
		backList.requestFocus();// 授权第一个按钮抢占焦点
	}

	/**
	 * Shows one placeholder button when there are no replay items. On the BACK path backItems is
	 * empty, so TimeoutThread reveals nothing.
	 */
	public void setBackItemNoInfor() {
		backList.removeAllViews();
		int width = this.width / 60 * 12;
		String label = context.getResources().getString(
				getResources().getIdentifier("no_back_infor_qipo", "string",
						context.getPackageName()));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				width / 5);
		params.setMargins(0, 5, 0, 5);
		final Button button = new Button(context);
		button.setLayoutParams(params);
		button.setGravity(Gravity.CENTER);
		button.setPadding(10, 0, 10, 0);
		button.setSingleLine(true);
		button.setEllipsize(TruncateAt.MARQUEE);
		button.setTextSize(width / 9);
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(getResources().getIdentifier(
				"listview_item_background_qipo", "drawable",
				context.getPackageName()));
		button.setClickable(true);
		button.setFocusable(true);

		button.setOnKeyListener(new NoBackItemKeyListener(this));
		button.setOnFocusChangeListener(new NoBackItemFocusListener(this));
		button.setText(label);
		backList.addView(button);
		loadingList = true;
		new TimeoutThread(this, backItems.size(), false).start();
		backList.requestFocus();// 授权第一个按钮抢占焦点
	}

	public void setButtonTag(boolean tag) {
		buttonTag = tag;
	}

	/**
	 * Stores the data, the parent handler and the starting group and channel, then binds the
	 * views; initView must have run because bindViews uses rootView and its panels.
	 */
	public void initContorl(SparseArray channelsMap, String sever,
			ArrayList categoryIds, HashMap categoryNams, Handler handler,
			int menuIndex, int channelIndex, ImageFetcher imageFetcher) {
		this.channelsMap = channelsMap;
		this.menuIds = categoryIds;
		this.menuNames = categoryNams;
		this.server = sever;
		this.parentHandler = handler;
		this.menuIndex = menuIndex;
		this.channelIndex = channelIndex;
		this.menuPosition = menuIndex;
		this.imageFetcher = imageFetcher;
		// currentTvName starts as the group's name here until a channel title replaces it.
		this.currentTvName = (String) categoryNams.get(categoryIds.get(menuIndex));
		bindViews(rootView);
	}

	/**
	 * Shows the playing channel's icon: a non-empty icon path is loaded from server + path through
	 * imageFetcher, a null or empty one shows the default drawable, and an out-of-range
	 * channelIndex leaves the image unchanged.
	 */
	public void loadChannelIcon() {// 加载当前频道图标
		if (((ArrayList) channelsMap.get((Integer) menuIds
				.get(menuIndex))).size() > channelIndex) {
			String url = ((Channel) ((ArrayList) channelsMap.get((Integer) menuIds
					.get(menuIndex))).get(channelIndex)).icon;
			String url1 = ((Channel) ((ArrayList) channelsMap.get((Integer) menuIds
					.get(menuIndex))).get(channelIndex)).icon;		

			if ((url) != null && !"".equals(url)) {
				imageFetcher.loadImage(server + url, iconView);
			} else if ((url1) != null && !"".equals(url1)) {
				imageFetcher.loadImage(url1, iconView);
			} else {
				iconView.setImageResource(getResources().getIdentifier(
						"media_icon_default_qipo", "drawable",
						context.getPackageName()));
			}
		}

	}

	/**
	 * Consumes Back presses so they skip the default handling; dispatchKeyEvent acts on the
	 * release.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Restarts the auto-hide countdown.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		mHandler.removeMessages(16);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(16), 5000);
	}


	// 重新开始自动隐藏的计时
	static void restartCountdown(MediaControllerTV c) {
		// Removing first keeps one auto-hide pending, fired 5000 ms after the latest call.
		c.mHandler.removeMessages(16);
		c.mHandler.sendMessageDelayed(c.mHandler.obtainMessage(16), 5000);
	}

	// 返回键关闭当前面板（音量、台号输入）
	static boolean closeOnBack(MediaControllerTV c, int keyCode, KeyEvent event) {
		// Consumes both halves of Back and closes on the release; any other key returns false.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			c.mHandler.removeMessages(16);
			c.hide();
		}
		return true;
	}

	/**
	 * Runs the controller's queued work on the main thread, switching on the message type.
	 */
	static class ControllerHandler extends Handler {
		private MediaControllerTV c;

		ControllerHandler(MediaControllerTV c) {
			super(android.os.Looper.getMainLooper());
			this.c = c;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:// 通知播放页播放所选频道
				if (c.parentHandler != null) {
					// arg1 and arg2 carry menuIndex and channelIndex as they are when this runs.
					c.parentHandler.obtainMessage(Constant.PLAY_CHANGE, c.menuIndex, c.channelIndex).sendToTarget();
				}
				break;
			case HIDE:// 一个面板已关闭：控制栏隐藏时频道列表也算关闭
				if (c.controllerLayout.getVisibility() != View.VISIBLE) {
					c.listLayout.setVisibility(View.GONE);
				}
				// showing is true if any of five panels is still visible.
				c.showing = c.listLayout.getVisibility() == View.VISIBLE
						|| c.voiceLayout.getVisibility() == View.VISIBLE
						|| c.numberLayout.getVisibility() == View.VISIBLE
						|| c.backListLayout.getVisibility() == View.VISIBLE
						|| c.inforLayout.getVisibility() == View.VISIBLE;
				if (c.showing) {
					restartCountdown(c);
				} else if (c.onHiddenListener != null) {
					c.onHiddenListener.onHidden();
				}
				break;
			// arg1 1 rebuilds the channel buttons; arg1 2 rebuilds the replay list, or its
			// placeholder when backItems is empty.
			case WAIT:
				if (msg.arg1 == 1) {
					c.setItem();
				} else if (msg.arg1 == 2) {
					if (c.backItems != null && c.backItems.size() > 0) {
						c.setBackItem();
					} else {
						c.setBackItemNoInfor();
					}
				}
				break;
			// Shows the loaded replay data: title and items at backIndex, or a blank title and an
			// empty list when there is none, then builds it at once.
			case BACK:// 回看列表已载入
				c.backProgressBar.setVisibility(View.GONE);
				c.backList.setVisibility(View.VISIBLE);
				c.backItems = new ArrayList();
				if (c.backInfo != null && c.backInfo.timeList.size() > 0) {
					c.currentTitleBack.setText(c.backInfo.timeList.get(c.backIndex));
					c.backItems = c.backInfo.backList.get(c.backIndex);
				} else {
					c.currentTitleBack.setText("");
				}
				sendMessage(obtainMessage(WAIT, 2, 0));
				restartCountdown(c);
				break;
			case 16:// 自动隐藏；输入了台号则先换台
				if (c.numberLayout.getVisibility() == View.VISIBLE) {
					SelectedNumberKeyListener.jump(c);
				} else {
					c.hide();
				}
				break;
			// Closes the EPG; sent by EpgHideThread.
			case 17:
				c.hideEpg();
				break;
			// Reopens the volume panel for the key in arg1; sent by showVoice and changeVoice.
			case 22:
				c.showVoice(msg.arg1);
				break;
			}
		}
	}

	// 换源
	static class SourceClickListener implements View.OnClickListener {
		private MediaControllerTV c;

		SourceClickListener(MediaControllerTV c) {
			this.c = c;
		}

		@Override
		public void onClick(View v) {
			// parentHandler must be set by initContorl before this row is clicked.
			c.parentHandler.sendEmptyMessage(Constant.CHANGE_SOURCE);
			restartCountdown(c);
		}
	}

	// 切换画面比例
	static class TypeClickListener implements View.OnClickListener {
		private MediaControllerTV c;

		TypeClickListener(MediaControllerTV c) {
			this.c = c;
		}

		@Override
		public void onClick(View v) {
			c.parentHandler.sendEmptyMessage(13);
			restartCountdown(c);
		}
	}

	// 收藏/取消收藏当前频道（存入 alilive.db）
	static class CollectClickListener implements View.OnClickListener {
		private MediaControllerTV c;

		CollectClickListener(MediaControllerTV c) {
			this.c = c;
		}

		/**
		 * Toggles the playing channel in the database and in group 99 of channelsMap, which must
		 * exist. Removal deletes the first entry with the same id and drops its button; adding
		 * appends to the list and, through addButton, to the buttons.
		 */
		@Override
		public void onClick(View v) {
			Channel current = c.currentChannel();
			ArrayList collect = (ArrayList) c.channelsMap.get(99);
			SqlLiteHelp db = new SqlLiteHelp(c.context);
			if (db.hasTv(current.id)) {
				db.delete(current.id);
				for (int i = 0; i < collect.size(); i++) {
					if (((Channel) collect.get(i)).id.equals(current.id)) {
						collect.remove(i);
						c.removeButton(i);
						break;
					}
				}
				c.setCollectState(2);
			} else {
				db.insert(current);
				collect.add(current);
				c.addButton();
				c.setCollectState(1);
			}
			restartCountdown(c);
		}
	}

	// 开机启动开关
	static class BootClickListener implements View.OnClickListener {
		private MediaControllerTV c;

		BootClickListener(MediaControllerTV c) {
			this.c = c;
		}

		@Override
		public void onClick(View v) {
			// Flips the flag, saves it with commit, which writes before returning, and relabels
			// the row.
			c.bootEnabled = !c.bootEnabled;
			c.context.getSharedPreferences("alilive", Context.MODE_PRIVATE).edit()
					.putBoolean("boot", c.bootEnabled).commit();
			c.bootButton.setText(c.getResources().getIdentifier(
					c.bootEnabled ? "boot_close_qipo" : "boot_open_qipo", "string",
					c.context.getPackageName()));
			restartCountdown(c);
		}
	}

	// 箭头按钮：同左右键
	static class LeftArrowClickListener implements View.OnClickListener {
		private MediaControllerTV c;
		/**
		 * Key this click simulates; the right-arrow subclass overrides it.
		 */
		int keyCode = KeyEvent.KEYCODE_DPAD_LEFT;

		LeftArrowClickListener(MediaControllerTV c) {
			this.c = c;
		}

		@Override
		public void onClick(View v) {
			// Down then up, as dispatchKeyEvent expects: the down changes the group, the up resets
			// the arrow image.
			c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
	}

	static class RightArrowClickListener extends LeftArrowClickListener {
		RightArrowClickListener(MediaControllerTV c) {
			super(c);
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
	}

	// 台号输入：数字追加，确认键或三位数时换台
	static class SelectedNumberKeyListener implements View.OnKeyListener {
		private MediaControllerTV c;

		SelectedNumberKeyListener(MediaControllerTV c) {
			this.c = c;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Digits append on key down and push the auto-hide to 3000 ms, so a pause commits the
			// number; a third digit commits at once. Keys 1 then 2 wait and go to 12; 1, 2, 3 go
			// to 123 straight away.
			if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					String number = c.selectedNumber.getText().toString() + (keyCode - KeyEvent.KEYCODE_0);
					c.selectedNumber.setText(number);
					c.show(3000);
					if (number.length() >= 3) {
						jump(c);
					}
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					jump(c);
				}
				return true;
			}
			return closeOnBack(c, keyCode, event);
		}

		// 找到台号对应的频道（收藏组除外）并播放，然后关闭输入面板
		static void jump(MediaControllerTV c) {
			// Searches groups in menuIds order, skipping group 99, and plays the first channel
			// whose numid equals the number; each numid must parse as an integer. With no match it
			// only hides.
			int number = Integer.parseInt(c.selectedNumber.getText().toString());
			for (int m = 0; m < c.menuIds.size(); m++) {
				Integer id = (Integer) c.menuIds.get(m);
				ArrayList list = (ArrayList) c.channelsMap.get(id);
				for (int i = 0; id != 99 && list != null && i < list.size(); i++) {
					Channel ch = (Channel) list.get(i);
					if (Integer.parseInt(ch.numid) == number) {
						// setClickId moves the list and indices to the match; the name is then set
						// and message 4 asks the parent to play it.
						c.setClickId(m, i);
						c.currentTvName = ch.title;
						c.mHandler.removeMessages(4);
						c.mHandler.sendEmptyMessage(4);
						c.hide();
						return;
					}
				}
			}
			c.hide();
		}
	}

	// 有按键就重新计时
	static class ControllerKeyListener implements View.OnKeyListener {
		private MediaControllerTV c;

		ControllerKeyListener(MediaControllerTV c) {
			this.c = c;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returns false so the key still gets its normal handling.
			restartCountdown(c);
			return false;
		}
	}

	/**
	 * Same as ControllerKeyListener.
	 */
	static class NoBackItemKeyListener extends ControllerKeyListener {
		NoBackItemKeyListener(MediaControllerTV c) {
			super(c);
		}
	}

	/**
	 * The index is ignored.
	 */
	static class BackItemKeyListener extends ControllerKeyListener {
		BackItemKeyListener(MediaControllerTV c, int index) {
			super(c);
		}
	}

	// 音量面板：左右键和音量键调节音量
	static class VoiceKeyListener implements View.OnKeyListener {
		private MediaControllerTV c;

		VoiceKeyListener(MediaControllerTV c) {
			this.c = c;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Right and volume-up raise, left and volume-down lower, acting on key down; their
			// release is consumed as well. Other keys go to closeOnBack.
			boolean up = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_VOLUME_UP;
			boolean down = keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
			if (!up && !down) {
				return closeOnBack(c, keyCode, event);
			}
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (up) {
					c.VoiceUp();
				} else {
					c.VoiceDown();
				}
				restartCountdown(c);
			}
			return true;
		}
	}

	// 进度即音量：设到系统音量并显示
	static class VoiceSeekListener implements SeekBar.OnSeekBarChangeListener {
		private MediaControllerTV c;

		VoiceSeekListener(MediaControllerTV c) {
			this.c = c;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Turns progress back into stream units and sets the music volume with no flags, so no
			// system volume UI is requested; the label shows the progress padded to two digits.
			c.currentVolume = progress / c.volumeStep;
			c.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, c.currentVolume, 0);
			c.voicePercentText.setText(progress < 10 ? "0" + progress : "" + progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	// 焦点变化就重新计时
	static class TitleFocusListener implements View.OnFocusChangeListener {
		private MediaControllerTV c;

		TitleFocusListener(MediaControllerTV c) {
			this.c = c;
		}

		/**
		 * Restarts on both gain and loss of focus.
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			restartCountdown(c);
		}
	}

	/**
	 * Same as TitleFocusListener.
	 */
	static class NoBackItemFocusListener extends TitleFocusListener {
		NoBackItemFocusListener(MediaControllerTV c) {
			super(c);
		}
	}

	/**
	 * Same as TitleFocusListener; the button argument is ignored.
	 */
	static class BackItemFocusListener extends TitleFocusListener {
		BackItemFocusListener(MediaControllerTV c, Button button) {
			super(c);
		}
	}

	// 回看节目：没有回看地址可播，只关闭回看列表
	static class BackItemClickListener implements View.OnClickListener {
		private MediaControllerTV c;

		/**
		 * Keeps only the controller; the item data is not stored.
		 */
		BackItemClickListener(MediaControllerTV c, Button button, String title, String startTime, String endTime) {
			this.c = c;
		}

		@Override
		public void onClick(View v) {
			// hide closes the replay list and restores the info panel's image.
			c.hide();
		}
	}

	/**
	 * Same as ControllerKeyListener; the index is ignored.
	 */
	static class ChannelItemKeyListener extends ControllerKeyListener {
		ChannelItemKeyListener(MediaControllerTV c, int index) {
			super(c);
		}
	}

	static class MoreItemKeyListener extends ChannelItemKeyListener {
		MoreItemKeyListener(MediaControllerTV c, int index) {
			super(c, index);
		}
	}

	// 频道按钮得到焦点：记下位置并重新计时
	static class ChannelItemFocusListener implements View.OnFocusChangeListener {
		private MediaControllerTV c;
		private int index;

		ChannelItemFocusListener(MediaControllerTV c, String tvId, int index, Button button) {
			this.c = c;
			this.index = index;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only a gain of focus records the index, which showList, showMeun and the Back key
			// use to refocus.
			if (hasFocus) {
				c.focusIndex = index;
				c.selectedIndex = index;
				restartCountdown(c);
			}
		}
	}

	static class MoreItemFocusListener extends ChannelItemFocusListener {
		MoreItemFocusListener(MediaControllerTV c, String tvId, int index, Button button) {
			super(c, tvId, index, button);
		}
	}

	// 点频道按钮：播放列表中的这个频道
	static class ChannelItemClickListener implements View.OnClickListener {
		private MediaControllerTV c;
		private int index;
		private String title;

		ChannelItemClickListener(MediaControllerTV c, int index, String title, Button button) {
			this.c = c;
			this.index = index;
			this.title = title;
		}

		@Override
		public void onClick(View v) {
			// The browsed group becomes the playing one, with the button's index as channel index;
			// message 4 then requests playback.
			c.menuIndex = c.menuPosition;
			c.channelIndex = index;
			c.currentTvName = title;
			c.mHandler.removeMessages(4);
			c.mHandler.sendEmptyMessage(4);
			c.refreshCurrentChannel();
			restartCountdown(c);
		}
	}

	static class MoreItemClickListener extends ChannelItemClickListener {
		MoreItemClickListener(MediaControllerTV c, int index, String title, Button button) {
			super(c, index, title, button);
		}
	}

	// 显示所有频道按钮（setItem 只让第一个可见），逐个出现
	static class TimeoutThread extends Thread {
		private MediaControllerTV c;
		private int count;
		private boolean channelList;

		TimeoutThread(MediaControllerTV c, int count, boolean channelList) {
			this.c = c;
			this.count = count;
			this.channelList = channelList;
		}

		/**
		 * Runs off the main thread but only posts Runnables to mHandler, which runs them on the
		 * main thread.
		 */
		@Override
		public void run() {
			final LinearLayout list = channelList ? c.channelList : c.backList;
			// Runnable i fires after i * 20 ms. With 15 buttons, children 1 to 14 appear between
			// 20 and 280 ms, and at 300 ms index 15 is past the end, which in channel-list mode
			// sets moreEnabled. Child 0 is already visible.
			for (int i = 1; i <= count; i++) {
				final int index = i;
				c.mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The child count is read when the Runnable runs, so a list cleared in the
						// meantime only reaches the else branch.
						if (index < list.getChildCount()) {
							list.getChildAt(index).setVisibility(View.VISIBLE);
						} else if (channelList) {
							c.moreEnabled = true;
						}
					}
				}, i * 20L);
			}
		}
	}

	// 载入当前频道的回看列表：频道列表不带回看数据，载入结果为空
	static class ListLoaderThread extends Thread {
		private MediaControllerTV c;

		ListLoaderThread(MediaControllerTV c) {
			this.c = c;
		}

		@Override
		public void run() {
			// Clears the replay data; BACK then shows the empty state.
			c.backInfo = null;
			c.mHandler.sendEmptyMessage(BACK);
		}
	}

	// 节目单显示一段时间后隐藏
	static class EpgHideThread extends Thread {
		private MediaControllerTV c;

		EpgHideThread(MediaControllerTV c) {
			this.c = c;
		}

		@Override
		public void run() {
			// Replaces any pending EPG close with one 5000 ms from now.
			c.mHandler.removeMessages(17);
			c.mHandler.sendEmptyMessageDelayed(17, 5000);
		}
	}
}
