/*
 * Draws and drives the on-screen controls of a remote-driven video player: a title bar, a bottom
 * progress bar, a center play/pause/seek icon with previous and next episode buttons, two
 * buffering screens, a volume slider, and a menu dialog for choosing source, episode and aspect
 * ratio. Key presses come in through onKeyDown and the progress bar's key listener. They change
 * only view state and hand the real playback actions (play, pause, seekTo, episode, quality and
 * proportion changes) to the IMediaPlayerListener, while asking the GMediaPlayer
 * isPlaying/isPause. Several Handlers run delayed Runnables: controls and volume hide after 2 s, a
 * seek is sent 500 ms after the key is released, an episode switch runs 200 ms after a click, and
 * the clock and network speed refresh every second. setMediaPlayer and setPlayData should be
 * called before input arrives, because many paths use mGMediaPlayer and playInfo without null
 * checks.
 */
package com.belvodex.tvbox.module.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlarix.fqplayer.GMediaPlayer;
import com.belvodex.tvbox.R;
import com.belvodex.tvbox.adapter.PlayMenuProportionListAdapter;
import com.belvodex.tvbox.model.DetailVideoSource;
import com.belvodex.tvbox.model.PlayInfo;
import com.belvodex.tvbox.tools.DialogUtil;
import com.belvodex.tvbox.tools.MobileUtil;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.tools.SToast;
import com.belvodex.tvbox.tools.TimesUtil;
import com.belvodex.tvbox.tools.VideoConfigUtil;
import com.belvodex.tvbox.widget.VerticalSeekBar;

import java.util.ArrayList;

/**
 * 视频播放器控制层
 * 
 */
public class PlayerView extends FrameLayout implements
		SeekBar.OnSeekBarChangeListener {
	
	private View mTopView;// 上view
	private View mBottomView;// 下view
	private View mCenterView;// 中间view
	private View mBufferView; // 缓冲view
	private View mVolumeLayout; // 音量布局
	private View mBeginBufferView;	//开始播放时的缓冲界面
	/**
	 * Its background switches between the silence icon and the normal volume icon, depending on
	 * whether the volume is zero.
	 */
	private TextView volumeIconTextView;

	/**
	 * Progress is a playback position in milliseconds. The max comes from setTotalDuration, and
	 * each change is formatted into the current-time label.
	 */
	private SeekBar mProgressSeekBar;

	/**
	 * Range is 0..mMaxVolume of STREAM_MUSIC, set in initViews, and it mirrors the system volume
	 * through setVolume.
	 */
	private VerticalSeekBar mVerticalSeekBar;

	private TextView mVideoTitleTextView; // 视频名称
	private TextView mCurrentPlaytimeTextView; // 当前视频播放时间

	private TextView mTotalPlaytimeTextView; // 视频文件的总时间

	private TextView mBufferTextView;//中间缓冲界面，显示网速
	private TextView mSourceTextView;//显示当前播放源
	/**
	 * Shown or hidden by showMenuTextView.
	 */
	private TextView mMenuTextView;
	private LinearLayout mSourceLayout;

	/** 上一集 按钮 */
	private TextView prew_episode_btn;
	/** 播放状态 */
	public int playStatus = -1; // 0,1,2(快进，暂停，后退)
	/** 播放/暂停/快进快退 按钮 */
	private TextView play_pause_seek_btn;
	/** 下一集 按钮 */
	private TextView next_episode_btn;
	/** 上一集 文字 */
	private TextView prew_episode_textview;
	/** 下一集 文字 */
	private TextView next_episode_textview;

	/** 系统时间 */
	private TextView system_time_textview;
	/** 网络实时速度 */
	private TextView net_speed_textview;
	
	/** 即将播放视频名字 */
	private TextView mBeginLoadingTitleTextView;
	/** 即将播放视频源 */
	private TextView mBeginLoadingSourceTextView;
	/** 即将播放当前网速 */
	private TextView mBeginLoadingSpeedTextView;

	/**
	 * The constructors cast the Context to Activity, so this view must be created with an Activity
	 * context or the cast throws. It is also used for isFinishing checks and resources.
	 */
	private Activity mContext;
	/**
	 * Most calls on this player have no null check, so it must be set through setMediaPlayer
	 * before keys, clicks or the control-hide timer run.
	 */
	private GMediaPlayer mGMediaPlayer;
	
	//时间戳工具类
	TimesUtil timesUtil = null;

	// 延时时间
	private final int CONTROL_VIEW_WAITING_MILSECOND = 2000;

	private final int VOLUME_WAITING_MILSECOND = 2000;

	/**
	 * Gap between releasing a seek key and the real seekTo. Each new release restarts it, so only
	 * the last position is sent.
	 */
	private final int SEEK_WAITING_MILSECOND = 500;

	// 延时Handler
	private Handler controlViewHandler = new Handler();

	private Handler volumeHandler = new Handler();

	private Handler seekHandler = new Handler();

	// PlayerVideo接口
	private IMediaPlayerListener mMediaListener;

	// 是否在滑动
	private boolean isSeeking = false;

	/**
	 * Holds the title, category, current and total episode numbers, source list and position, and
	 * aspect choice. It is read by nearly every control path, and the menu writes the aspect
	 * choice back into it.
	 */
	private PlayInfo playInfo;

	private ArrayList<DetailVideoSource> videoSourceList;

	/**
	 * Stays false until setLoadFinish(true). Until then DPAD left/right neither seeks nor changes
	 * the focus of the episode buttons.
	 */
	private boolean isLoadFinish = false;

	Handler hideArrowHandler = new Handler();

	/**
	 * 构造器
	 * 
	 * @param context
	 */
	public PlayerView(Context context) {
		super(context);
		mContext = (Activity) context;
		// initAudioManager must run before init, because initViews sizes the volume slider from
		// mMaxVolume and the current stream volume.
		initAudioManager();

		init(context);
	}

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (Activity) context;
		initAudioManager();
		init(context);
	}

	public PlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = (Activity) context;
		initAudioManager();
		init(context);
	}

	Runnable controlViewRunnable = new Runnable() {
		public void run() {
			// Controls are hidden only while playing. When paused, the pause layout stays up even
			// after the timer fires.
			if (mGMediaPlayer.isPlaying()) {
				hideContorlView();
			}
		}
	};

	Runnable volumeRunnable = new Runnable() {
		@Override
		public void run() {
			// The volume layout is hidden only if it is currently shown.
			if (mVolumeLayout != null && mVolumeLayout.isShown()) {
				mVolumeLayout.setVisibility(View.GONE);
			}
		}
	};

	Runnable seekRunnable = new Runnable() {
		public void run() {
			// Sends the progress bar's position in milliseconds and clears isSeeking. With no
			// listener set, neither happens and isSeeking stays true.
			if (mMediaListener != null) {
				mMediaListener.seekTo(mProgressSeekBar.getProgress());
				setIsSeeking(false);
			}
		}
	};
	
	/**
	 * 移除延时隐藏回调，并隐藏上下控制条
	 */
	public void removeDismissControlView() {
		// Cancels the pending auto-hide and hides the top and bottom bars at once. The center view
		// keeps its state.
		if (controlViewHandler != null) {
			controlViewHandler.removeCallbacks(controlViewRunnable);
			mTopView.setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
		}
	}

	/**
	 * 延时隐藏MediaController
	 * 
	 * @param delayTime
	 */
	public void postDelayDismissControlView(int delayTime) {
		// A negative delay is clamped to 0, which runs the hide on the next pass of the handler's
		// looper.
		if (delayTime < 0)
			delayTime = 0;

		if (controlViewHandler != null) {
			// Removing before posting restarts the countdown instead of queuing a second hide. For
			// example, calls at t=0 and t=1500 with 2000 ms give a single hide at t=3500.
			controlViewHandler.removeCallbacks(controlViewRunnable);
			controlViewHandler.postDelayed(controlViewRunnable, delayTime);
		}
	}

	/**
	 * 延时隐藏声音view
	 * 
	 * @param delayTime
	 */
	protected void postDelayDismissVolumeView(int delayTime) {
		if (delayTime < 0)
			delayTime = 0;

		if (volumeHandler != null) {
			// Same restart pattern as the control view: each volume change pushes the hide back by
			// the full delay.
			volumeHandler.removeCallbacks(volumeRunnable);
			volumeHandler.postDelayed(volumeRunnable, delayTime);
		}
	}

	/**
	 * 延时执行seek动作
	 * 
	 * @param delayTime
	 */
	protected void postDelaySeek(int delayTime) {
		if (delayTime < 0)
			delayTime = 0;

		if (seekHandler != null) {
			// Each key release resets the timer. Releases at 0 ms and 300 ms with 500 ms give one
			// seekTo at 800 ms, using whatever progress the bar shows then.
			seekHandler.removeCallbacks(seekRunnable);
			seekHandler.postDelayed(seekRunnable, delayTime);
		}
	}

	private void init(Context context) {

		// Inflates straight into this FrameLayout, then compatViews scales play_layout for the
		// screen resolution. initViews has to come after, because it looks up the inflated
		// children.
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.player_control_layout, this);
		ResolutionConvertUtils.compatViews(contentView
				.findViewById(R.id.play_layout));
		initViews();
		
		
		timesUtil = new TimesUtil(context);
		
		//定时更新系统时间
		systemTimeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mContext.isFinishing()){
					return;
				}
				
				String time = timesUtil.getCurrTime();
				
				// 得到手机上网速度
				new_KB = MobileUtil.getUidRxBytes() - old_KB;
				old_KB = MobileUtil.getUidRxBytes();
				
				if (system_time_textview!=null){
					system_time_textview.setText(time);
				}
				
				if (net_speed_textview!=null){
					// Differences above 5000 are shown as "0KB/S". The same text is copied into
					// the begin-loading and center-buffer labels, which are assumed to exist
					// whenever net_speed_textview does.
					net_speed_textview.setText(new_KB>5000 ? "0" + "KB/S" :new_KB+ "KB/S");
					mBeginLoadingSpeedTextView.setText(net_speed_textview.getText());
					mBufferTextView.setText(net_speed_textview.getText());
				}
				
				//延时1s再更新
				systemTimeHandler.postDelayed(this, 1000);
				
				
			}
		}, 1000);

	}
	/**
	 *   删除 handler响应事件，退出界面的时候调用
	 */
	public void removeSystemTimeHandler() {
		if (systemTimeHandler!=null){

			// Passing null removes every pending callback and message on systemTimeHandler, which
			// ends the tick loop. The other handlers keep their pending work.
			systemTimeHandler.removeCallbacksAndMessages(null);
		}
	}
	

	/**
	 * 设置MediaPlayer
	 * 
	 * @param gp
	 */
	public void setMediaPlayer(GMediaPlayer gp) {
		this.mGMediaPlayer = gp;
	}

	public boolean getIsSeeking() {
		return isSeeking;
	}

	public void setIsSeeking(boolean isSeeking) {
		this.isSeeking = isSeeking;
	}
	
	private AudioManager mAudioManager = null;
	
	private int mMaxVolume = 0;
	
	private void initAudioManager() {
		// mMaxVolume becomes both the volume slider's max and the ceiling used by controlVolumeUp.
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		//获取最大音量
		mMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * 获取当前音量大小
	 * @return
	 */
	private int getCurrentVolume() {
		return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 设置音量值
	 * @param tempVolume
	 */
	private void setVolume(int tempVolume) {
		// Flag 0 changes the music stream volume without showing the system volume UI. The slider
		// is then updated to match, so the on-screen level follows the system level.
		if (mAudioManager != null)
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					tempVolume, 0);
		mVerticalSeekBar.setProgress(tempVolume);	
	}

	/**
	 * 设置PlayerVideo接口
	 */
	public void setMediaPlayerListener(IMediaPlayerListener mediaListener) {
		mMediaListener = mediaListener;
	}

	/**
	 * 设置播放信息
	 * 
	 * @param playInfo
	 */
	public void setPlayData(PlayInfo playInfo) {
		// A null playInfo is stored, but the title and source labels are left as they were.
		this.playInfo = playInfo;
		if (playInfo != null) {
			setTitleAndFromSource();
		}
	}

	/**
	 * 加载UI界面
	 */
	private void initViews() {

		mTopView = findViewById(R.id.player_title_control);
		mBottomView = findViewById(R.id.player_bottom_control);
		mCenterView = findViewById(R.id.player_center_control);

		mBufferView = findViewById(R.id.loading_Page);

		mVideoTitleTextView = (TextView) findViewById(R.id.player_video_title);
		system_time_textview = (TextView) findViewById(R.id.system_time_textview);
		net_speed_textview = (TextView) findViewById(R.id.net_speed_textview);
		mCurrentPlaytimeTextView = (TextView) findViewById(R.id.player_current_playtime);
		mTotalPlaytimeTextView = (TextView) findViewById(R.id.player_total_playtime);
		mProgressSeekBar = (SeekBar) findViewById(R.id.player_play_progress_seekbar);
		mProgressSeekBar.setOnSeekBarChangeListener(this);		
		// On ACTION_DOWN, left/right start the seek UI; on ACTION_UP they schedule the seek.
		// Returning false lets the SeekBar still handle the key and move its progress by the key
		// increment, which is the position the delayed seek later reads.
		mProgressSeekBar.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				int keyAction = event.getAction();
				if (keyAction == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && isLoadFinish) {
						setIsSeeking(true);
						showRecedeIcon();
						
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && isLoadFinish) {
						setIsSeeking(true);
						showForwardIcon();
						
					}
				} else if (keyAction == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && isLoadFinish) {
						// After release the seek is sent 500 ms later, and the controls hide 2 s
						// later if the player is playing by then.
						onSeekTo();
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && isLoadFinish) {
						onSeekTo();
					}
				}
				return false;
			}
		});
		
		prew_episode_btn = (TextView) findViewById(R.id.prew_episode_btn);
		play_pause_seek_btn = (TextView) findViewById(R.id.play_pause_seek_btn);
		next_episode_btn = (TextView) findViewById(R.id.next_episode_btn);
		prew_episode_textview = (TextView) findViewById(R.id.prew_episode_textview);
		next_episode_textview = (TextView) findViewById(R.id.next_episode_textview);
		
		prew_episode_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mMediaListener != null) {
					// 隐藏控制条
					hideContorlView();
					// Removing the pending runnable first means several quick clicks within 200 ms
					// give a single change of -1.
					changeCurEpisodeHandler.removeCallbacks(prewEpisodeRunnble);
					changeCurEpisodeHandler.postDelayed(prewEpisodeRunnble, 200);
				}
			}
		});
		play_pause_seek_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The center button only resumes playback. It does nothing while already playing.
				if (!mGMediaPlayer.isPlaying()) {
					rePlayBufferView();
				}
			}
		});
		next_episode_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mMediaListener != null) {
					// 隐藏控制条
					hideContorlView();
					// Debounced like the previous button: quick repeat clicks produce one +1
					// change.
					changeCurEpisodeHandler.removeCallbacks(nextEpisodeRunnble);
					changeCurEpisodeHandler.postDelayed(nextEpisodeRunnble, 200);
				}
			}
		});

		mBeginLoadingTitleTextView = (TextView) findViewById(R.id.begin_loading_title_textView);
		mBeginLoadingSourceTextView = (TextView) findViewById(R.id.begin_loading_source_textView);
		mBeginLoadingSpeedTextView = (TextView) findViewById(R.id.begin_loading_speed_textView);

		mBufferTextView = (TextView) findViewById(R.id.buffer_textView);
		mSourceTextView = (TextView) findViewById(R.id.source_textView);	
		mMenuTextView = (TextView) findViewById(R.id.menu_textView);
		mSourceLayout = (LinearLayout) findViewById(R.id.source_layout);
		
		mVolumeLayout = findViewById(R.id.volume_layout);
		
		volumeIconTextView = (TextView) findViewById(R.id.volume_icon_text_view);
		
		mVerticalSeekBar = (VerticalSeekBar) findViewById(R.id.volume_seekbar);
		mVerticalSeekBar.setMax(mMaxVolume);
		mVerticalSeekBar.setProgress(getCurrentVolume());
		// The initial icon reflects the system volume at inflation time, with 0 showing the
		// silence icon.
		if (getCurrentVolume() == 0) {
			volumeIconTextView.setBackgroundResource(R.drawable.volume_silence_icon);
		} else {
			volumeIconTextView.setBackgroundResource(R.drawable.volume_icon);
		}
		mVerticalSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(VerticalSeekBar vBar) {
				
			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar vBar) {
				
			}

			@Override
			public void onProgressChanged(VerticalSeekBar vBar, int progress,
					boolean fromUser) {
				
				// Every volume change updates the icon and restarts the 2 s timer that hides the
				// volume layout.
				if (progress == 0) {
					volumeIconTextView.setBackgroundResource(R.drawable.volume_silence_icon);
				} else {
					volumeIconTextView.setBackgroundResource(R.drawable.volume_icon);
				}
				
				postDelayDismissVolumeView(CONTROL_VIEW_WAITING_MILSECOND);
			}
			
		});

	}
	
	public void hideSeekView() {
		if (play_pause_seek_btn != null) {
			play_pause_seek_btn.setVisibility(View.GONE);
		}
	}
	

	public void showSourceLay(
			ArrayList<DetailVideoSource> video_Source_Site_List) {
	}
	
	// 显示下载速度
	public void setBufferText(String buffer) {
		// Null or empty text is ignored, so the label keeps its last value.
		if (mBufferTextView != null) {
			if (!TextUtils.isEmpty(buffer))
				mBufferTextView.setText(buffer);
		}
	}

	public void showBufferView(boolean isShow) {
		
		// On the first call, or the first call after setBeginLoadingViewNULL, the begin-loading
		// screen is looked up, shown or hidden, and the center buffer view is hidden. Later calls
		// toggle only the center buffer view and keep the begin screen hidden.
		if (mBeginBufferView == null) {
			mBeginBufferView = findViewById(R.id.begin_loading_Page);
			mBeginBufferView.setVisibility(isShow ? View.VISIBLE : View.GONE);
			
			//开始时候加载 只在中间显示
			if (mBufferView != null) {
				//控制中心加载缓冲 页面隐藏
				mBufferView.setVisibility(View.GONE);
			}
		} else {
			if (mBufferView != null) {
				mBufferView.setVisibility(isShow ? View.VISIBLE : View.GONE);
				if (mBeginBufferView != null) {
					//开始加载缓冲隐藏
					mBeginBufferView.setVisibility(View.GONE);
				}
				
			}
		}
	}
	
	/**
	 * 获取中间view 是否已经显示
	 */
	public boolean beginLoadingViewVisibity() {
		// Stays false until showBufferView has looked up the begin screen, and again after
		// setBeginLoadingViewNULL.
		if (mBeginBufferView != null) {
			return mBeginBufferView.isShown();
		} else {
			return false;
		}
		
	}

	/**
	 * Hides the begin-loading screen and forgets it, so the next showBufferView call takes the
	 * first-call branch again.
	 */
	public void setBeginLoadingViewNULL() {
		if (mBeginBufferView != null) {
			mBeginBufferView.setVisibility(View.GONE);
			mBeginBufferView = null;
		}
	}
	

	/**
	 * seekTo发生
	 */
	private void onSeekTo() {
		// Hides the center icons, queues the seek, and schedules the controls to hide. The seek is
		// sent before the hide timer fires.
		hidePauseIcon();
		postDelaySeek(SEEK_WAITING_MILSECOND);
		postDelayDismissControlView(CONTROL_VIEW_WAITING_MILSECOND);
	}

	/**
	 * 播放操作
	 */
	private void onPlay() {
		// Without a listener nothing happens. Otherwise playback resumes and the dimmed center
		// background is cleared.
		if (mMediaListener != null) {
			mMediaListener.play();
			mCenterView.setBackgroundColor(mContext.getResources().getColor(
					R.color.color_transparent));
		}
	}

	/**
	 * 暂停操作
	 */
	private void onPause() {
		if (mMediaListener != null) {
			// Making the progress bar unfocusable lets DPAD focus land on the center and episode
			// buttons while paused.
			mProgressSeekBar.setFocusable(false);
			mMediaListener.pause();
			mCenterView.setBackgroundColor(mContext.getResources().getColor(
					R.color.star_bg_color));
			showBufferView(false);
		}
	}
	
	private void onChangeQualityVideo(int postion) {
		if (mMediaListener != null) {
			mMediaListener.changeQualityVideo(postion);
		}
	}
	
	public void setmProgressSeekBar(int progress) {
		if (mProgressSeekBar != null) {
			mProgressSeekBar.setProgress(progress);
		}
	}
	
	public int getmProgressMax() {
		return mProgressSeekBar.getMax();
	}

	/**
	 * 加载完毕回调，当loadding完毕才能拖动
	 */
	public void setLoadFinish(boolean isLoadFinish) {

		this.isLoadFinish = isLoadFinish;
	}

	public boolean getIsLoadFinish() {
		return isLoadFinish;
	}

	/**
	 * 是否显示更多按钮
	 * 
	 * @param isShow
	 */
	public void showMenuTextView(boolean isShow) {

		if (mMenuTextView != null) {
			mMenuTextView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}

	}
	
	private void hidePauseIcon() {
		// GONE takes these buttons out of layout. setPlayOrPauseOrSeek uses INVISIBLE for the
		// episode buttons, which keeps their space.
		play_pause_seek_btn.setVisibility(View.GONE);
		prew_episode_btn.setVisibility(View.GONE);
		next_episode_btn.setVisibility(View.GONE);
	}

	/**
	 * 重新播放
	 */
	public void rePlayBufferView() {

		// 隐藏控制条
		hideContorlView();
		// Hides all three control areas before resuming, so no stale pause layout stays on screen.
		onPlay();
	}

	public boolean isSeekViewShown() {
		if (play_pause_seek_btn != null) {
			return play_pause_seek_btn.isShown();
		}
		return false;
	}
	
	/**
	 * 隐藏控制条view
	 */
	public void hideContorlView() {
		mCenterView.setVisibility(View.GONE);
		mTopView.setVisibility(View.GONE);
		mBottomView.setVisibility(View.GONE);
	}

	/**
	 * 显示播放暂停界面
	 */
	public void showPauseView() {
		// Status 1 draws the pause layout with the episode buttons, shows the title bar, and then
		// pauses through the listener.
		setPlayOrPauseOrSeek(1);
		mTopView.setVisibility(View.VISIBLE);
		
		onPause();
	}

	/**
	 * 快进后退时，隐藏seekbar左右 播放按钮 按钮变为快进
	 */
	public void showForwardIcon() {
		// Focusing the progress bar sends later DPAD presses to its key listener, which drives the
		// seek.
		mProgressSeekBar.setFocusable(true);
		mProgressSeekBar.requestFocus();
		setPlayOrPauseOrSeek(0);
		mCenterView.setBackgroundColor(mContext.getResources().getColor(
				R.color.color_transparent));
		showBufferView(false);
	}

	/**
	 * 快进后退时，隐藏seekbar左右 播放按钮 按钮变为后退
	 */
	public void showRecedeIcon() {
		mProgressSeekBar.setFocusable(true);
		mProgressSeekBar.requestFocus();
		setPlayOrPauseOrSeek(2);
		mCenterView.setBackgroundColor(mContext.getResources().getColor(
				R.color.color_transparent));
		showBufferView(false);
	}

	/**
	 * 切换成 暂停、快进、后退 播放状态
	 */
	private void setPlayOrPauseOrSeek(int playStatus) {
		play_pause_seek_btn.setVisibility(View.VISIBLE);
		// 隐藏上集下集 值
		prew_episode_textview.setVisibility(View.INVISIBLE);
		next_episode_textview.setVisibility(View.INVISIBLE);

		this.playStatus = playStatus;
		if (playStatus == 0) {		
			play_pause_seek_btn.setBackgroundResource(R.drawable.play_forward_icon);
			play_pause_seek_btn.setFocusable(false);
			prew_episode_btn.setVisibility(View.INVISIBLE);
			next_episode_btn.setVisibility(View.INVISIBLE);
		} else if (playStatus == 2) {
			play_pause_seek_btn.setBackgroundResource(R.drawable.play_recede_icon);
			play_pause_seek_btn.setFocusable(false);
			prew_episode_btn.setVisibility(View.INVISIBLE);
			next_episode_btn.setVisibility(View.INVISIBLE);
		} else {		
			// The pause layout re-enables the previous button, which onKeyDown may have disabled
			// on the first episode.
			prew_episode_btn.setEnabled(true);
			play_pause_seek_btn.setBackgroundResource(R.drawable.play_pause_btn_selector);
			play_pause_seek_btn.setFocusable(true);
			play_pause_seek_btn.requestFocus();
			
			// Episode buttons appear only for category "2" or "4". The first check wins. With
			// totalNum 10, currentNum 10 shows only previous, 1 shows only next, and 5 shows both.
			// With totalNum 1 and currentNum 1, only previous is shown.
			if ("2".equals(playInfo.getCate()) || "4".equals(playInfo.getCate())) {
				if (playInfo.getCurrentNum() >= playInfo.getTotalNum()) {
					next_episode_btn.setFocusable(false);
					next_episode_btn.setVisibility(View.INVISIBLE);
					next_episode_textview.setVisibility(View.INVISIBLE);
					
					prew_episode_btn.setFocusable(true);
					prew_episode_btn.setVisibility(View.VISIBLE);
					prew_episode_textview.setVisibility(View.VISIBLE);
				} else if (playInfo.getCurrentNum() == 1){
					prew_episode_btn.setFocusable(false);
					prew_episode_btn.setVisibility(View.INVISIBLE);
					prew_episode_textview.setVisibility(View.INVISIBLE);
					
					
					next_episode_btn.setFocusable(true);
					next_episode_btn.setVisibility(View.VISIBLE);
					next_episode_textview.setVisibility(View.VISIBLE);		
				} else {
					prew_episode_btn.setFocusable(true);
					next_episode_btn.setFocusable(true);
					
					prew_episode_btn.setVisibility(View.VISIBLE);
					prew_episode_textview.setVisibility(View.VISIBLE);
					next_episode_btn.setVisibility(View.VISIBLE);
					next_episode_textview.setVisibility(View.VISIBLE);
				}
			} else {
				prew_episode_btn.setVisibility(View.INVISIBLE);
				next_episode_btn.setVisibility(View.INVISIBLE);
			}
			
		}
		// The bottom bar and center view are shown for every status.
		mBottomView.setVisibility(View.VISIBLE);
		mCenterView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// Fires for user, key and programmatic changes such as setmProgressSeekBar, so the
		// current-time label always follows the bar.
		mCurrentPlaytimeTextView.setText(TimesUtil.formatMilliSecond2Hmmss(progress));
		
	}

	/**
	 * 设置title和source
	 */
	private void setTitleAndFromSource() {
		mVideoTitleTextView.setText(playInfo.getTitle()+ " " +playInfo.getDesc());
		mBeginLoadingTitleTextView.setText("即将播放："+playInfo.getTitle()+ " " +playInfo.getDesc());
		// With no source list, the method returns and the source labels stay unchanged. Failures
		// inside the try are printed and skipped.
		if (playInfo.getSourceList() == null || playInfo.getSourceList().size() < playInfo.getSourcePostion() ) {
			return;
		}
		
		try {
			// The label reads "name-qname", or just the name when qname is empty. The
			// begin-loading source label then copies it.
			mSourceTextView.setText(playInfo.getSourceList().get(playInfo.getSourcePostion()).getName() + "-" + playInfo.getSourceList().get(playInfo.getSourcePostion()).getQname());
			if(TextUtils.isEmpty(playInfo.getSourceList().get(playInfo.getSourcePostion()).getQname())){
				mSourceTextView.setText(playInfo.getSourceList().get(playInfo.getSourcePostion()).getName());
			}
			mBeginLoadingSourceTextView.setText(mSourceTextView.getText());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置视频播放文件总的时间位置
	 */
	public void setTotalDuration(int duration) {
		mProgressSeekBar.setMax(duration);
		mProgressSeekBar.setKeyProgressIncrement(1000 * 15);

		if (mTotalPlaytimeTextView != null) {
			mTotalPlaytimeTextView.setText(TimesUtil.formatMilliSecond2Hmmss(duration));
		}
	}

	private String playVideoRadioValue() {
		String proportionValue;
		// Value 1 means fullscreen, 2 means 4:3, 3 means 16:9, and any other value, including 0,
		// means original ratio. These match the 0..3 positions in the proportion list.
		if (playInfo.getPlayVideoRadio() == 1) {
			proportionValue = "全屏";
		} else if (playInfo.getPlayVideoRadio() == 2) {
			proportionValue = "4:3";
		} else if (playInfo.getPlayVideoRadio() == 3) {
			proportionValue = "16:9";
		} else {
			proportionValue = "原始比例";
		}
		return proportionValue;
	}

	/**
	 * 菜单对话框
	 */
	private Dialog dialog;

	/**
	 * 显示界面的Menu
	 */
	@SuppressLint("InflateParams")
	private void showMenuDialog() {
		// Builds a new dialog with three headers (source, episode, proportion). Focusing a header
		// shows its list and hides the other two. Shared up and down arrows show whether the
		// visible list has more items above or below.
		View dialogView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_menu_alert_view, null);
		dialog = DialogUtil.openPlayMenuDialog(mContext, dialogView);
		ImageView arrow_down_imageview = (ImageView) dialogView.findViewById(R.id.arrow_down_imageview);
		ImageView arrow_up_imageview = (ImageView) dialogView.findViewById(R.id.arrow_up_imageview);
		final ListView video_source_list_view = (ListView) dialogView
				.findViewById(R.id.video_source_list_view);
		final ListView episode_num_list_view = (ListView) dialogView
				.findViewById(R.id.episode_num_list_view);
		final ListView play_proportion_list_view = (ListView) dialogView
				.findViewById(R.id.play_proportion_list_view);

		LinearLayout video_source_layout = (LinearLayout) dialogView
				.findViewById(R.id.video_source_layout);
		TextView menu_video_source_textview = (TextView) dialogView
				.findViewById(R.id.menu_video_source_textview);
		ImageView menu_video_source_imageview = (ImageView) dialogView.findViewById(R.id.menu_video_source_imageview);
		
		LinearLayout episode_layout = (LinearLayout) dialogView
				.findViewById(R.id.episode_layout);
		TextView menu_episode_num_textview = (TextView) dialogView
				.findViewById(R.id.menu_episode_num_textview);
		View second_line_view = dialogView.findViewById(R.id.second_line_view);
		
		LinearLayout play_proportion_layout = (LinearLayout) dialogView.findViewById(R.id.play_proportion_layout);
		final TextView menu_play_proportion_textview = (TextView) dialogView
				.findViewById(R.id.menu_play_proportion_textview);
		menu_play_proportion_textview.setText(playVideoRadioValue());

		video_source_layout.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// Runs only when the header gains focus while its list is hidden. The down arrow
				// hides once the last item is visible, and the up arrow hides when the first item
				// is visible.
				if (hasFocus && !video_source_list_view.isShown()) {
					video_source_list_view.setVisibility(View.VISIBLE);
					episode_num_list_view.setVisibility(View.GONE);
					play_proportion_list_view.setVisibility(View.GONE);
					
					if (video_source_list_view.getLastVisiblePosition() == video_source_list_view.getCount() -1 ){
						arrow_down_imageview.setVisibility(View.INVISIBLE);
					}else{
						arrow_down_imageview.setVisibility(View.VISIBLE);
					}
					if(video_source_list_view.getFirstVisiblePosition() == 0){
						arrow_up_imageview.setVisibility(View.INVISIBLE);
					}else{
						arrow_up_imageview.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		video_source_list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The arrows are shared, so only the list that is currently visible updates them.
				if (view.getVisibility() == View.VISIBLE) {
					if (video_source_list_view.getLastVisiblePosition() == video_source_list_view.getCount() -1 ){
						arrow_down_imageview.setVisibility(View.INVISIBLE);
					}else{
						arrow_down_imageview.setVisibility(View.VISIBLE);
					}
					if(firstVisibleItem == 0){
						arrow_up_imageview.setVisibility(View.INVISIBLE);
					}else{
						arrow_up_imageview.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		episode_layout.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (hasFocus && !episode_num_list_view.isShown()) {
					video_source_list_view.setVisibility(View.GONE);
					episode_num_list_view.setVisibility(View.VISIBLE);
					play_proportion_list_view.setVisibility(View.GONE);
					if (episode_num_list_view.getLastVisiblePosition() == episode_num_list_view.getCount() -1 ){
						arrow_down_imageview.setVisibility(View.INVISIBLE);
					}else{
						arrow_down_imageview.setVisibility(View.VISIBLE);
					}
					
					if(episode_num_list_view.getFirstVisiblePosition() == 0){
						arrow_up_imageview.setVisibility(View.INVISIBLE);
					}else{
						arrow_up_imageview.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		episode_num_list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				if (view.getVisibility() == View.VISIBLE) {
					if (episode_num_list_view.getLastVisiblePosition() == episode_num_list_view.getCount() -1 ){
						arrow_down_imageview.setVisibility(View.INVISIBLE);
					}else{
						arrow_down_imageview.setVisibility(View.VISIBLE);
					}
					
					if(firstVisibleItem == 0){
						arrow_up_imageview.setVisibility(View.INVISIBLE);
					}else{
						arrow_up_imageview.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		play_proportion_layout.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (hasFocus && !play_proportion_list_view.isShown()) {
					video_source_list_view.setVisibility(View.GONE);
					episode_num_list_view.setVisibility(View.GONE);
					play_proportion_list_view.setVisibility(View.VISIBLE);
					// The proportion list has just four items, so both arrows are hidden.
					arrow_down_imageview.setVisibility(View.INVISIBLE);
					arrow_up_imageview.setVisibility(View.INVISIBLE);
				}
			}
		});

		// With no playInfo, none of the lists are set up and the dialog is not shown.
		if (playInfo != null) {

			// 获取视频源列表
			videoSourceList = playInfo.getSourceList();

			// 多于一个视频源时显示列表
			if (videoSourceList != null && videoSourceList.size() > 1) {
				
				MenuVideoSourceAdapter adapter = new MenuVideoSourceAdapter(mContext, playInfo.getSourcePostion());
				video_source_list_view.setAdapter(adapter);

				adapter.addDataList(videoSourceList);
				adapter.notifyDataSetChanged();
				video_source_list_view.setSelection(playInfo.getSourcePostion());		
				
				DetailVideoSource videoSource = videoSourceList.get(playInfo.getSourcePostion());
				if (videoSource != null) {
					menu_video_source_textview.setText(videoSource.getName()+"-"+ videoSource.getQname());
					if(TextUtils.isEmpty(videoSource.getQname())){
						menu_video_source_textview.setText(videoSource.getName());
					}
					menu_video_source_textview.setCompoundDrawablesWithIntrinsicBounds(
							VideoConfigUtil.getImageIdByVideoSource(videoSource.getSite()),
							0, 0, 0);
				}	
				
				
				video_source_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View view, int postion, long arg3) {
								
								
								if (dialog != null) {
									dialog.dismiss();
								}
								
								// Clicking the current source does nothing. For another source,
								// isEpisodeLost checks it first: a toast is shown if it lacks the
								// episode, and otherwise the listener switches quality.
								if (playInfo.getSourcePostion() != postion) {
									if (isEpisodeLost(postion)) {
										SToast.toastShort(R.string.no_video_source_num);
									} else {
										onChangeQualityVideo(postion);
									}
								}
								
								
							}
						});
				
			} else {
				// The final label and icon both come from the first source entry.
				if (playInfo.getSourceList() != null
						&& playInfo.getSourceList().size() > playInfo
								.getSourcePostion()) {
					menu_video_source_textview.setText(playInfo.getSourceList().get(playInfo.getSourcePostion()).getName());
					menu_video_source_textview.setText(playInfo.getSourceList().get(0).getName());
					menu_video_source_textview.setCompoundDrawablesWithIntrinsicBounds(
							VideoConfigUtil.getImageIdByVideoSource(playInfo.getSourceList()
									.get(0).getSite()),
							0, 0, 0);
				}
				
				//不可选中
				video_source_layout.setFocusable(false);
				//箭头隐藏
				menu_video_source_imageview.setVisibility(View.INVISIBLE);
			}
			
			//分类为 2 或 4 时显示选集
			if ("2".equals(playInfo.getCate()) || "4".equals(playInfo.getCate())) {
				episode_layout.setVisibility(View.VISIBLE);
				// The label reads "Episode N" for the current episode number.
				menu_episode_num_textview.setText("第 " + playInfo.getCurrentNum()+" 集");
				//将剔除集数剩余的集数加入集合
				final ArrayList<Integer> episodeList = new ArrayList<Integer>();
				int selectIndex = 0;
				// Builds episodes 1..totalNum, dropping those whose number string is in the
				// current source's lost array. With total 5 and lost {"2","4"}, the list is
				// [1,3,5].
				for (int i = 1; i <= playInfo.getTotalNum(); i++) {
					boolean hasLost = false;
					if (playInfo.getSourceList() != null
							&& playInfo.getSourceList().get( playInfo.getSourcePostion()) != null) {

						String[] lost = playInfo.getSourceList().get(
								playInfo.getSourcePostion()).getLost();

						if (lost != null) {
							for (int j = 0; j < lost.length; j++) {
								if (lost[j].equals(String.valueOf(i))) {
									hasLost = true;
								}
							}
						}
					}
					
					//未缺失的集数加入集合
					if (!hasLost) {
						episodeList.add(i);
					}
				}
				
				//定位当前选中的集数
				for (int i = 0; i < episodeList.size(); i++) {
					if (playInfo.getCurrentNum() == episodeList.get(i)) {
						
						selectIndex =i;
						break;
					}
				}		
				
				PlayMenuEpisodeListAdapter playMenuEpisodeListAdapter = new PlayMenuEpisodeListAdapter(
						mContext, selectIndex);
				episode_num_list_view.setAdapter(playMenuEpisodeListAdapter);
				playMenuEpisodeListAdapter.addDataList(episodeList);
				playMenuEpisodeListAdapter.notifyDataSetChanged();
				episode_num_list_view.setSelection(selectIndex);
				
				episode_num_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						if (dialog != null) {
							dialog.dismiss();
						}
						
						if (playInfo.getCurrentNum() != episodeList.get(position)) {
							if (mMediaListener != null) {
								// 隐藏控制条
								hideContorlView();
								// The listener gets a relative step. Going from episode 3 to
								// episode 5 passes 2.
								mMediaListener.changeEpisodeNum(episodeList.get(position)-playInfo.getCurrentNum());
							}
						}
						
					}
				});
				
			} else {
				episode_layout.setVisibility(View.GONE);
				second_line_view.setVisibility(View.GONE);
				episode_num_list_view.setVisibility(View.GONE);
				//不可停留
				episode_layout.setFocusable(false);
			}
			
			//播放比例
			final ArrayList<Integer> proportionList = new ArrayList<Integer>();
			// Positions 0..3 equal the aspect values, so a clicked position can be stored directly
			// as the new aspect choice.
			for (int i = 0; i < 4; i++) {
				proportionList.add(i);
			}
			
			PlayMenuProportionListAdapter playMenuProportionListAdapter = new PlayMenuProportionListAdapter(
					mContext, playInfo.getPlayVideoRadio());
			play_proportion_list_view.setAdapter(playMenuProportionListAdapter);
			playMenuProportionListAdapter.addDataList(proportionList);
			playMenuProportionListAdapter.notifyDataSetChanged();
			
			play_proportion_list_view.setSelection(playInfo.getPlayVideoRadio());
			
			play_proportion_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					if (dialog != null) {
						dialog.dismiss();
					}
					
					if (playInfo.getPlayVideoRadio() != position) {
						// playInfo is updated first, so the header label and the listener both see
						// the new aspect.
						playInfo.setPlayVideoRadio(position);
						menu_play_proportion_textview.setText(playVideoRadioValue());
						if (mMediaListener != null) {
							mMediaListener.changePlayProportion(position);
						}
					}
					
					
				}
			});
			
			
			
			
			
			// Opening the menu pauses playback if it is playing and hides the controls.
			if (dialog!=null && !dialog.isShowing()) {
				dialog.show();
				if (mGMediaPlayer.isPlaying()) {
					onPause();
				}	
				hideContorlView();
			}
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Closing resumes whenever the player reports paused. That includes when it
					// was already paused before the menu opened.
					if (mGMediaPlayer.isPause()) {
						rePlayBufferView();
					}
					
				}
			});
		}
	}
	
	
	/**
	 * Looks at the target source. It returns true if the current episode is in that source's lost
	 * list, or if the source's upinfo, parsed as an int, is below the current episode.
	 */
	private boolean isEpisodeLost(int positon) {
		boolean hasLost = false;
		int currentNum = playInfo.getCurrentNum();
		int totalNum = playInfo.getTotalNum();
		String[] lost = null;
		int upInfoNum = 0;
		
		try {
			// 目标源缺失的集数
			lost = playInfo.getSourceList().get(positon).getLost();
			// If parsing fails, upInfoNum stays 0. With currentNum 8, upinfo "6" counts as lost,
			// and upinfo "abc" counts as lost for any currentNum of 1 or more.
			upInfoNum = Integer.parseInt(playInfo.getSourceList().get(positon).getUpinfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 与缺失集数逐一对比
		if (currentNum > 0 && currentNum <= totalNum) {

			String s = String.valueOf(currentNum);
			// 判断当前集数是否在缺失集数内
			if (!TextUtils.isEmpty(s)) {
				if (lost != null) {
					for (int i = 0; i < lost.length; i++) {
						if (lost[i].equals(s)) {
							hasLost = true;
							return hasLost;
						}
					}
				}
			}
		}
		
		
		if(upInfoNum < currentNum){
			hasLost = true;
		}
		

		return hasLost;
	}

	
	/**
	 * Field initializers run before the constructor body after super, so this handler already
	 * exists when init posts the first tick.
	 */
	Handler systemTimeHandler = new Handler();
	/**
	 * old_KB holds the previous counter reading, and new_KB holds the per-tick difference that is
	 * displayed.
	 */
	long old_KB;
	long new_KB;
	
	/**
	 * Delays episode changes from the previous and next buttons by 200 ms.
	 */
	Handler changeCurEpisodeHandler = new Handler();
	
	Runnable prewEpisodeRunnble = new Runnable() {

		@Override
		public void run() {				
			if (mMediaListener != null) {
				// Relative step of one episode back.
				mMediaListener.changeEpisodeNum(-1);
			}
		}
	};
	
	Runnable nextEpisodeRunnble = new Runnable() {
		
		@Override
		public void run() {				
			if (mMediaListener != null) {
				// Relative step of one episode forward.
				mMediaListener.changeEpisodeNum(1);
			}
		}
	};
	
	public void controlVolumeUp() {
		
		if (mVolumeLayout != null && !mVolumeLayout.isShown()) {
			mVolumeLayout.setVisibility(View.VISIBLE);
		}
		
		//增加音量
		int tempVolume = getCurrentVolume();
		// Raises the volume by one step, capped at mMaxVolume. The volume layout is made visible
		// first.
		if (tempVolume < mMaxVolume) {
			setVolume(tempVolume + 1);
		}
		
	}
	
	public void controlVolumeDown() {
		
		if (mVolumeLayout != null && !mVolumeLayout.isShown()) {
			mVolumeLayout.setVisibility(View.VISIBLE);
		}
		
		//减小音量
		int tempVolume = getCurrentVolume();
		// Lowers the volume by one step, floored at 0.
		if (tempVolume > 0) {
			setVolume(tempVolume - 1);
		}
	}
	
	public void setVolumeSilence() {
		if (mVolumeLayout != null && !mVolumeLayout.isShown()) {
			mVolumeLayout.setVisibility(View.VISIBLE);
		}
		int tempVolume = getCurrentVolume();
		// Toggles mute. Unmuting sets half the max with integer division, so a max of 15 gives 7;
		// the level from before muting is not kept.
		if (tempVolume == 0) {
			//非静音
			setVolume(mMaxVolume/2);
		} else {
			//静音
			setVolume(0);
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// MENU, volume keys and seek-starting left/right are consumed here. Every other path ends
		// in super.onKeyDown, so normal focus movement still happens.
		boolean isSuccess = true;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenuDialog();
			return isSuccess;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (isLoadFinish) {
				if (mGMediaPlayer.isPlaying()) {
					setIsSeeking(true);
					showRecedeIcon();
					return isSuccess;
				} else {
					// While paused, left changes which episode buttons can take focus before focus
					// moves. On the first episode the previous button is also disabled until the
					// next pause layout re-enables it.
					if (playInfo.getCurrentNum() >= playInfo.getTotalNum()) {
						next_episode_btn.setFocusable(false);
					} else if(playInfo.getCurrentNum() == 1){
						prew_episode_btn.setFocusable(false);
						prew_episode_btn.setEnabled(false);
					} else {
						prew_episode_btn.setFocusable(true);
						next_episode_btn.setFocusable(true);
					}
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (isLoadFinish) {
				if (mGMediaPlayer.isPlaying()) {
					setIsSeeking(true);
					showForwardIcon();
					return isSuccess;
				} else {
					// Right while paused: on the last episode, focus can go only to previous; on
					// the first episode, only to next.
					if (playInfo.getCurrentNum() >= playInfo.getTotalNum()) {
						next_episode_btn.setFocusable(false);
						prew_episode_btn.setFocusable(true);
					} else if(playInfo.getCurrentNum() == 1){
						prew_episode_btn.setFocusable(false);
						next_episode_btn.setFocusable(true);
					} else {
						prew_episode_btn.setFocusable(true);
						next_episode_btn.setFocusable(true);
					}
				}
			}
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			//声音增高
			mVerticalSeekBar.setFocusable(true);
			controlVolumeUp();
			return isSuccess;
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			//声音 减小
			mVerticalSeekBar.setFocusable(true);
			controlVolumeDown();
			return isSuccess;
		}if ((keyCode == KeyEvent.KEYCODE_ENTER)
				|| (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
			// ENTER and DPAD_CENTER toggle playback: resume if paused, otherwise show the pause
			// view, which also pauses. The key then still reaches super.onKeyDown.
			if (mGMediaPlayer != null) {
				if (mGMediaPlayer.isPause()) {
					rePlayBufferView();
				} else {
					showPauseView();
				}
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

}
