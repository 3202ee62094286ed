/*
 * Plays one PlayInfo in a GMediaPlayer drawn into a SurfaceView, with a PlayerView overlay that
 * handles keys, progress and the buffering indicator. PlayerDataManager is asked for play data,
 * and its callbacks pass the resolved address to setDataSource. The player's listeners then drive
 * the resume-from-history dialog, the buffer view, the advance to the next episode or short video,
 * and the switch to another source. A 60-second watchdog, player errors and resolve errors all
 * lead to playNextSource. Progress is written to the history store every minute and on exit.
 * exitPlayer stops every timer, the dialog and the player, then finishes; onStop and the Home key
 * both call it.
 */
package com.belvodex.tvbox.module.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evlarix.fqplayer.GMediaPlayer;
import com.evlarix.fqplayer.HttpServer;
import com.belvodex.tvbox.R;
import com.belvodex.tvbox.base.BaseActivity;
import com.belvodex.tvbox.base.ConnectManager;
import com.belvodex.tvbox.dialog.AlertDialog;
import com.belvodex.tvbox.model.DetailVideoSource;
import com.belvodex.tvbox.model.HistoryItem;
import com.belvodex.tvbox.model.PlayInfo;
import com.belvodex.tvbox.model.PlayVideoRadioItem;
import com.belvodex.tvbox.model.VideoShortItem;
import com.belvodex.tvbox.module.history.HistoryDataManager;
import com.belvodex.tvbox.provider.DataProvider;
import com.belvodex.tvbox.receiver.NetStatusReceiver;
import com.belvodex.tvbox.tools.ReportManager;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.tools.SToast;
import com.belvodex.tvbox.tools.TimesUtil;
import com.belvodex.tvbox.tools.UMengManager;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The activity listens to its own player, to the PlayerView (IMediaPlayerListener) and to the data
 * manager (IPlayerDataListener), so most control comes back into it through callbacks.
 */
public class PlayerActivity extends BaseActivity implements IPlayerDataListener, IMediaPlayerListener, SurfaceHolder.Callback {

	private static final String TAG = "PlayerActivity";
	
	//播放器控制器
	private PlayerView mPlayerControlView = null;
	//视频surface布局
	private LinearLayout mVideoSurfaceLayout = null;
	//视频播放元件
	private GMediaPlayer mGMediaPlayer = null;
	//播放比例dao
	private PlayRatioDataManager mPlayRatioDataManager = null;
	//历史dao
	private HistoryDataManager mHistoryDataManager = null;
	//播放信息
	private PlayInfo playInfo = null;
	//历史
	private HistoryItem history = null;
	
	//计时器
	private TimeCounter timer = null;

	private int playCurrentMilSecond = 0; //保存切换清晰度的播放时间
	private boolean isSeeking = false; //是否正在seek

	//网络状态广播
	private NetStatusReceiver netReceiver = null;
	/**
	 * Message code used by gtHandler to retry a seek until the player reports a duration.
	 */
	private final int GT_HANDLER_MSG_WHAT = 10001;
	private PlayVideoRadioItem videoRadioItem = null; // 播放比例对象
	
	/**
	 * Set once the player reports a non-zero video size; until then centre and enter keys are
	 * swallowed in onKeyDown.
	 */
	private boolean isMediaPlayerOK = false;
	/**
	 * While true and no history seek is pending, the buffer view stays up as long as the reported
	 * position is 0.
	 */
	private boolean isNeedBuffer = true;
	//记录已播时间
	private int currentMilliSeconds, totalMilliSeconds;
	
	private HomeKeyEventBroadCastReceiver homeKeyReceiver;
	
	private AlertDialog playHistoryDialog; //历史对话框
	/**
	 * Tells the position listener that a resume seek is under way, so it hides the buffer view
	 * once the position starts to move.
	 */
	private boolean isSeekLastTime = false;
	/**
	 * First position seen while isSeekLastTime is set; a later, different position means the
	 * resume seek has taken effect.
	 */
	private int tempCurrentPosition = 0;
	
	/**
	 * Runs playRecordRunnable, which saves history every playRecordDelayTime milliseconds from
	 * onCreate until exitPlayer.
	 */
	Handler playRecordHandler = new Handler();
    int playRecordDelayTime = 60 * 1000; //记录播放

	/**
	 * Previous position reported by the player; a change while playStatus is 0 or 2 hides the seek
	 * view.
	 */
	private int lastPlayProgress = 0;
	/**
	 * Number of sources at start; playNextSource stops retrying once the failure count goes above
	 * it.
	 */
	int allSiteSize = 0; //源个数
	/**
	 * Reset to 0 when a player prepares, so only consecutive failures count toward giving up.
	 */
	int getDataCurFailNum = 0; //播放失败次数
	/**
	 * Delay of the watchdog posted in setDataSource; if nothing cancels it first, the current
	 * source is reported dead and skipped.
	 */
	int countDownTimeDelay = 60 * 1000; //计时
	
	/**
	 * Both stay -1 until setVarietySourcePositionRange finds the current site in the source list.
	 */
	int varietySourceFirstPosition = -1,  varietySourceLastPosition = -1;	//综艺源的位置范围
	/**
	 * Last "what" code from onInfo, read by the size and position listeners to keep the buffer
	 * view up during buffering.
	 */
	private int oninfo_what = 0;

	/**
	 * Stutter statistics, reset by resetPlayer and reported by reportPlayFailed when the player is
	 * released; all are in milliseconds except the count.
	 */
	private long playDuration = 0;
	private long playDurationStart = 0;
	private long playKaDunDuration = 0;
	private long playKaDunStart = 0;
	private long playKaDunCount = 0;

	/**
	 * Key releases go straight to the control view; only key presses get filtered in onKeyDown.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mPlayerControlView.onKeyUp(keyCode, event);
	}

	/**
	 * Watchdog body. If the activity is finishing it only cancels itself; otherwise the source
	 * that never started is reported and the next one tried.
	 */
	private void timerCount() {
		if (isFinishing()) {
			if (countDownTimeHandler != null) {
				countDownTimeHandler.removeCallbacks(countDownTimeRunnable);
			}
		}else {
			reportPlayFailed(ReportManager.ERROR_TYPE_DEAD);
			playNextSource();
		}
	}
	
	//播放下一个源
	private void playNextSource() {
		// The count goes up before the test, so with allSiteSize 3 the first three failures move
		// on and the fourth exits. The next position wraps: at position 2 of 3 sources it becomes
		// 0. With a single source the player exits at the first failure.
		getDataCurFailNum ++;
		if (playInfo != null && allSiteSize > 1 && allSiteSize >= getDataCurFailNum) {
			int currentSourcePosition = playInfo.getSourcePostion();
			int totalSourcePostion = playInfo.getSourceList().size();
			int selectPosition = 0;
			if (currentSourcePosition < totalSourcePostion - 1) {
				selectPosition = currentSourcePosition + 1;
			}
			// changeQualityVideo saves the current playing position first, so the new source
			// resumes from where the failed one stopped.
			setBufferView(true);
			changeQualityVideo(selectPosition);
		}else {
			setBufferView(false);
			SToast.toastShort(R.string.play_fail);
			exitPlayer();
		}
	}

	//设置综艺源位置范围
	private void setVarietySourcePositionRange() {
		// Counts entries whose site equals the current entry's site and records the first such
		// index. The last index is first plus count minus one, so it matches exactly only when
		// those entries are adjacent: sites [a,b,b,c] with current position 1 give first 1 and
		// last 2.
		int siteSize = 0;
		varietySourceFirstPosition = -1;
		varietySourceLastPosition = -1;
		for (int i = 0; i < playInfo.getSourceList().size(); i++) {
			// Reads the current entry inside the loop, so a source position outside the list
			// throws here.
			if (playInfo.getSourceList().get(i).getSite().equals(playInfo.getSourceList().get(playInfo.getSourcePostion()).getSite())) {
				siteSize ++;
				if (varietySourceFirstPosition == -1) {
					varietySourceFirstPosition = i;
				}
			}
		}
		if (varietySourceFirstPosition != -1 && siteSize > 0) {
			varietySourceLastPosition = varietySourceFirstPosition + (siteSize - 1);
		}
	}

	/**
	 * Without a network, or without a PlayInfo extra, it finishes before any view is set up.
	 * Otherwise the saved ratio must be read before getPlayHistory, which copies it into playInfo.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!ConnectManager.getInstance().isConnected()) {
			SToast.toastShort("网络不可用，请检查网络");
			finish();
		} else {
			mPlayRatioDataManager = PlayRatioDataManager.getInstance();
			mHistoryDataManager = HistoryDataManager.getInstance();
			
			homeKeyReceiver = new HomeKeyEventBroadCastReceiver();
			// Home and recent-apps closes arrive as ACTION_CLOSE_SYSTEM_DIALOGS; the receiver
			// turns them into exitPlayer.
			registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			

			getDataFromIntent();

			if (playInfo == null) {
				finish();
			}else {
				if (playInfo != null && playInfo.getSourceList() != null && playInfo.getSourceList().size() > 0 ) {
					allSiteSize = playInfo.getSourceList().size();
				}
				setContentView(R.layout.player);
				ResolutionConvertUtils.compatViews(findViewById(R.id.root_layout));
				getPlayVideoRadioFromDB();// 播放比例
				getPlayHistory();
				initView();
				// resetPlayer only acts once surfaceCreated has stored a holder; the surface
				// callback calls it again at that point.
				resetPlayer();
				getPlayData();
				// First history save happens one minute after start, then every minute through
				// playRecordRunnable.
				playRecordHandler.postDelayed(playRecordRunnable, playRecordDelayTime);
			}
		}

	}

	/**
	 * Registers the given receiver for connectivity changes; cancelRegisterReceiver undoes it only
	 * when the netReceiver field is set.
	 */
	private void setRegisterReceiver(NetStatusReceiver netReceiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver, filter);
	}

	private void cancelRegisterReceiver() {
		if (netReceiver != null)
			unregisterReceiver(netReceiver);
	}

	private void getDataFromIntent() {
		playInfo = (PlayInfo) getIntent().getSerializableExtra("playInfo");
	}

	/**
	 * Looks up a saved display ratio by video id, play address and category. A category that is
	 * not numeric is logged and left unset, and the lookup still runs.
	 */
	public void getPlayVideoRadioFromDB() {
		if (mPlayRatioDataManager != null) {
			PlayVideoRadioItem playVideoRadioItem = new PlayVideoRadioItem();
			if (!TextUtils.isEmpty(playInfo.getId())) {
				playVideoRadioItem.setVideoId(playInfo.getId());
			}
			playVideoRadioItem.setPlayUrl(playInfo.getXstm());
			try {
				playVideoRadioItem.setCat(Integer.parseInt(playInfo.getCate()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			videoRadioItem = mPlayRatioDataManager.queryPlayRadioRecordByItem(playVideoRadioItem);
		}
	}

	/**
	 * Builds the history lookup key and, when a record exists, prepares but does not show the
	 * resume dialog; showHistoryDialog shows it after the player has prepared. A missing id is
	 * replaced by the play address here, so later saves use the same key.
	 */
	@SuppressLint("InflateParams")
	public void getPlayHistory() {
		if (mHistoryDataManager != null) {
			HistoryItem historyItem = new HistoryItem();
			if (TextUtils.isEmpty(playInfo.getId())) {
				playInfo.setId(playInfo.getXstm());
			}
			historyItem.setVideoId(playInfo.getId());
			// For category "3" the key is the description plus the site of the current source;
			// other categories use the episode number as text, e.g. episode 5 gives "5".
			if ("3".equals(playInfo.getCate())) { // 综艺
				historyItem.setUpinfo(playInfo.getDesc());
				try {
					historyItem.setSite(playInfo.getSourceList().get(playInfo.getSourcePostion()).getSite());
				} catch (Exception e) {
				}
			}else {
				historyItem.setUpinfo(playInfo.getCurrentNum() + "");
			}
			historyItem.setRefurl(playInfo.getRefUrl());
			try {
				historyItem.setCat(Integer.parseInt(playInfo.getCate()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ("3".equals(playInfo.getCate())) { // 综艺
				history = mHistoryDataManager.queryHistoryRecordByIdAndSiteAndRefUrl(playInfo.getId(),historyItem.getSite(),historyItem.getRefurl());
			}else {
				history = mHistoryDataManager.queryHistoryRecordByIdAndUpinfo(playInfo.getId(),historyItem.getUpinfo());
			}
			// Applies the stored ratio to playInfo, which the size-change listener later passes to
			// changePlayProportion.
			if (videoRadioItem != null) {
				playInfo.setPlayVideoRadio(videoRadioItem.getPlayVideoRadio());
			}
			if (history != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Playtimes holds milliseconds as text; a non-numeric value throws here while
				// building the dialog.
				builder.setMessage("上次观看到" + TimesUtil.formatMilliSecond2Hmmss(Long.parseLong(history.getPlaytimes())) + " 是否继续？");
				// Restart keeps the current player position and resumes it, since the player was
				// paused when the dialog opened.
				builder.setNegativeButton("重新播放", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (dialog != null) {
									dialog.dismiss();
									playHistoryDialog = null;
									history = null;
									isSeekLastTime = false;
									play();
								}
							}
						});
				builder.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (dialog != null) {
									dialog.dismiss();
									playHistoryDialog = null;
									// Resuming goes through seekTo with isSeekLastTime set, so the
									// position listener clears the buffer view once the seek
									// lands.
									if (history != null && !TextUtils.isEmpty(history.getPlaytimes())) {
										try {
											int lastPlayTime = Integer.parseInt(history.getPlaytimes());
											isSeekLastTime = true;
											seekTo(lastPlayTime);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									history = null;
								}
							}
						});

				playHistoryDialog = builder.create();
				// Cancels the 5-second countdown however the dialog closes, so its onFinish cannot
				// seek a second time.
				playHistoryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {

								if (timer != null) {
									timer.cancel();
									timer = null;
									history = null;
								}
							}
						});
				// Back resumes from history like the positive button. Returning false lets the
				// dialog run its own key handling.
				playHistoryDialog.setOnKeyListener(new DialogInterface.OnKeyListener() { //返回键按继续播放处理
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							playHistoryDialog = null;
							if (history != null && !TextUtils.isEmpty(history.getPlaytimes())) {
								try {
									int lastPlayTime = Integer.parseInt(history.getPlaytimes());
									isSeekLastTime = true;
									seekTo(lastPlayTime);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							history = null;
						}
						return false;
					}
				});

			}
		}
	}

	//记录播放记录
	public void saveHistory(int currentPlayTime, int totalDurtion) {
		// Writes a history row for the current source and position. The source label is
		// "name-qname", or just the name when qname is empty.
		if (mHistoryDataManager == null) {
			mHistoryDataManager = HistoryDataManager.getInstance();
		}
		HistoryItem historyItem = new HistoryItem();
		ArrayList<DetailVideoSource> sourceList = playInfo.getSourceList();
		if (sourceList != null && sourceList.size() > 0) {
			DetailVideoSource siteItem = sourceList.get(playInfo.getSourcePostion());
			if (siteItem != null) {
				historyItem.setSource(siteItem.getName() + "-" + siteItem.getQname());
				if (TextUtils.isEmpty(siteItem.getQname())) {
					historyItem.setSource(siteItem.getName());
				}
				historyItem.setSourcePosition(playInfo.getSourcePostion());
				historyItem.setSite(siteItem.getSite());
			}
		}
		// Same fallback as getPlayHistory, so saving and lookup use one id.
		if (TextUtils.isEmpty(playInfo.getId())) {
			playInfo.setId(playInfo.getXstm());
		}
		historyItem.setVideoId(playInfo.getId());
		historyItem.setXstmExt(playInfo.getXstmExt());
		historyItem.setRefurl(playInfo.getRefUrl());
		try {
			historyItem.setCat(Integer.parseInt(playInfo.getCate()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		historyItem.setTitle(playInfo.getTitle());
		historyItem.setCover(playInfo.getCover());
		historyItem.setIsMini(playInfo.getIsMini());
		if ("3".equals(playInfo.getCate())) { // 综艺
			historyItem.setUpinfo(playInfo.getDesc());
		}else {
			historyItem.setUpinfo(playInfo.getCurrentNum() + "");
		}
		historyItem.setArea(playInfo.getArea());
		historyItem.setIsFinish(playInfo.getFinish());
		historyItem.setDuration(String.valueOf(totalDurtion));
		historyItem.setPlaytimes(String.valueOf(currentPlayTime));
		mHistoryDataManager.updateHistoryRecord(historyItem);
		// Tells observers of the history URI that the table changed.
		getContentResolver().notifyChange(DataProvider.URI_HISTORY, null);
	}

	//保存播放比例
	private void savePlayVideoRadio() {
		// Saves playInfo's ratio under the same key used by getPlayVideoRadioFromDB. A non-numeric
		// category throws inside the try, so nothing is saved.
		if (playInfo != null) {
			try {
				if (mPlayRatioDataManager == null) {
					mPlayRatioDataManager = PlayRatioDataManager.getInstance();
				}
				PlayVideoRadioItem playVideoRadioItem = new PlayVideoRadioItem();
				if (!TextUtils.isEmpty(playInfo.getId())) {
					playVideoRadioItem.setVideoId(playInfo.getId());
				}
				playVideoRadioItem.setPlayUrl(playInfo.getXstm());
				playVideoRadioItem.setCat(Integer.parseInt((playInfo.getCate())));
				playVideoRadioItem.setPlayVideoRadio(playInfo.getPlayVideoRadio());
				mPlayRatioDataManager.updatePlayRadioRecordByItem(playVideoRadioItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The data manager calls back onPlayData, onPlayYunPanData or onErrorData on this activity.
	 */
	private void getPlayData() {
		PlayerDataManager.getInstance().requestPlayData(this, playInfo, this);
	}

	/**
	 * num is added to the current episode, so +1 goes forward and -1 back. From episode 5 with num
	 * 1 the target is "6"; if "6" is in the source's lost list the player shows a toast and exits,
	 * otherwise episode 6 is requested on a fresh player.
	 */
	private void playNextOrPreEpisode(int num) {
		boolean hasLost = false;
		int currentNum = playInfo.getCurrentNum();//当前集数
		int totalNum = playInfo.getTotalNum();//总集数
		String[] lost = null;
		try {
			lost = playInfo.getSourceList().get(playInfo.getSourcePostion()).getLost();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An episode number outside 1..totalNum exits. The lost list is matched against the
		// target episode.
		if (currentNum <= 0 || currentNum > totalNum) {
			exitPlayer();
		}else {
			String s = String.valueOf(currentNum + num);
			if (!TextUtils.isEmpty(s) && lost != null) {
				for (int i = 0; i < lost.length; i++) {
					if (lost[i].equals(s)) {
						hasLost = true;
					}
				}
			}
			if (hasLost) {
				SToast.toastShort(R.string.play_next);
				exitPlayer();
			}else {
				if (playInfo != null) {
					playInfo.setCurrentNum(currentNum + num);
					// The description doubles as the history key for category "3", so it is
					// rebuilt for the new episode.
					playInfo.setDesc("第" + playInfo.getCurrentNum() + "集");
					resetPlayer();
					reInitPlayView();
					getPlayData();
				}
			}
		}
	}
	
	//播放随机短视频
	private void playShortVideoRandom() {
		if (playInfo != null && playInfo.getShortList() != null && playInfo.getShortList().size() > 0) {
			// Index in 0..size-1, since Math.random() is below 1.
			int random = (int) (Math.random() * playInfo.getShortList().size());
			VideoShortItem item = playInfo.getShortList().get(random);
			if (item != null) {
				playInfo.setXstm(item.getLink());
				playInfo.setIsMini(1);
				playInfo.setCover(item.getCover());
				playInfo.setTitle(item.getTitle());
				// Category "-1" makes playComplete pick another random short video and keeps
				// savePlayRecord from writing history.
				playInfo.setCate("-1");
				resetPlayer();
				reInitPlayView();
				getPlayData();
			}
		}else {
			exitPlayer();
		}
	}

	/**
	 * The control view gets this activity as its listener and the play data before the buffer view
	 * is shown.
	 */
	private void initView() {
		mVideoSurfaceLayout = (LinearLayout) findViewById(R.id.video_surface_layout);
		mVideoDisplay = (SurfaceView) findViewById(R.id.video_surface_display);
		mPlayerControlView = (PlayerView) findViewById(R.id.player_control_widget);
		mPlayerControlView.setMediaPlayerListener(this);
		mPlayerControlView.setPlayData(playInfo);
		setBufferView(true);
		
		// surfaceCreated, surfaceDestroyed and surfaceChanged come back to this activity.
		mVideoDisplay.getHolder().addCallback(this);
	}

	/**
	 * Restarts the 60-second watchdog, then resets the player, loads either the JSON play data or
	 * the YunPan data, and prepares asynchronously. Any exception is only logged, so a failure
	 * here leaves the watchdog to move on.
	 */
	private void setDataSource(final String playJson, final boolean isYunPan) {
		try {
			// When finishing, the watchdog is removed and no source is loaded.
			if (isFinishing()) {
				if (countDownTimeHandler != null) {
					countDownTimeHandler.removeCallbacks(countDownTimeRunnable);
				}
			}else {
				if (countDownTimeHandler != null) {
					countDownTimeHandler.removeCallbacks(countDownTimeRunnable);
					countDownTimeHandler.postDelayed(countDownTimeRunnable, countDownTimeDelay);
				}
				mGMediaPlayer.reset();
				if (!isYunPan) {
					mGMediaPlayer.setQHJson(playJson, false);
				} else {
					mGMediaPlayer.setYunPanData(playJson);
				}
				mGMediaPlayer.prepareAsync();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A position saved by changeQualityVideo is sought to; otherwise playback starts from the
	 * beginning. The saved position is cleared so the next prepare starts normally.
	 */
	private void setPrepareEvent() {
		if (playCurrentMilSecond > 0) {
			seekTo(playCurrentMilSecond);
		}else {
			play();
		}
		playCurrentMilSecond = 0;
	}

	/**
	 * Releases any old player and builds a new one on the current surface with all listeners
	 * attached. It does nothing while no surface holder is stored.
	 */
	private void resetPlayer() {
		SurfaceHolder surPlayHolder = mSurfaceHolder;
		if (surPlayHolder != null) {
			try {
				if (mGMediaPlayer != null) {
					try {
						mPlayerControlView.hideContorlView();
						mGMediaPlayer.removeGetDurationHandler();
					} catch (Exception e) {
						e.printStackTrace();
					}
					release();
					mPlayerControlView.setmProgressSeekBar(0);
					mPlayerControlView.setTotalDuration(0);
					// Set only when an old player existed, which marks a source or episode change
					// as a pending seek for the position listener.
					isSeekLastTime = true;
					tempCurrentPosition = 0;
				}
				isNeedBuffer = true;
				isMediaPlayerOK = false;
				oninfo_what = 0;

				playDuration = 0;
				playKaDunDuration = 0;
				playKaDunCount = 0;
				playKaDunStart = 0;
				mGMediaPlayer = new GMediaPlayer(this);
				mPlayerControlView.setMediaPlayer(mGMediaPlayer);
				mGMediaPlayer.setDisplay(surPlayHolder);
				// Preparing clears the failure count and the watchdog, then either shows the
				// resume dialog or starts playback.
				mGMediaPlayer.setOnPreparedListener(new GMediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(GMediaPlayer mp) {
						getDataCurFailNum = 0;
						if (countDownTimeHandler != null) {
							countDownTimeHandler.removeCallbacks(countDownTimeRunnable);
						}
						showHistoryDialog();
					}
				});

				// Returning true marks the error as handled; after it is reported, the next source
				// is tried.
				mGMediaPlayer.setOnErrorListener(new GMediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(GMediaPlayer mp, int what, int extra) {
						if (isFinishing()) {
							if (countDownTimeHandler != null) {
								countDownTimeHandler.removeCallbacks(countDownTimeRunnable);
							}
						}else {
							reportPlayFailed(ReportManager.ERROR_TYPE_PLAY);
							playNextSource();
						}
						return true;
					}
				});

				// Completion is handled by category in playComplete.
				mGMediaPlayer.setOnCompletionListener(new GMediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(GMediaPlayer mp) {
						playComplete();
					}
				});

				// The player reports its duration through this callback; the control view shows it
				// as the total time.
				mGMediaPlayer.setOnGetTimeListener(new GMediaPlayer.OnGetTimeListener() {
					@Override
					public void onGetTime() {
						mPlayerControlView.setTotalDuration(mGMediaPlayer.getDuration());
					}
				});

				mGMediaPlayer.setOnInfoListener(new GMediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(GMediaPlayer mp, int what, int extra) {
						oninfo_what = what;
						// Each buffering start counts as one stutter and starts its clock; the
						// end, or the first rendered frame, adds the elapsed time. The
						// playKaDunStart > 0 check keeps an end with no matching start from adding
						// time.
						if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
							//缓冲开始
							if(!mPlayerControlView.beginLoadingViewVisibity() && !mPlayerControlView.isSeekViewShown() ){
								setBufferView(true);
							}
							if (playInfo != null) {
								playKaDunCount ++;
								playKaDunStart = System.currentTimeMillis();
								UMengManager.getInstance().onEventBegin(PlayerActivity.this, "playBuffer", playInfo.getXstm());
							}
						}else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END
								|| what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
							//缓冲结束
							setBufferView(false);
							if (playInfo != null && playKaDunStart > 0) {
								playKaDunDuration += (System.currentTimeMillis() - playKaDunStart);
								playKaDunStart = 0;
								UMengManager.getInstance().onEventEnd(PlayerActivity.this, "playBuffer", playInfo.getXstm());
							}
						}

						return true;
					}
				});

				mGMediaPlayer.setOnSeekCompleteListener(new GMediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(GMediaPlayer mp) {
						isSeeking = false;
					}
				});
				// Only a real size counts as started: it applies the ratio, marks the player
				// ready, starts the play-time clock and cancels the watchdog.
				mGMediaPlayer.setOnVideoSizeChangedListener(new GMediaPlayer.OnVideoSizeChangedListener() {
					@Override
					public void onVideoSizeChanged(GMediaPlayer mp, int width, int height) {
						if (width > 0 && height > 0) {
							if (playInfo != null) {
								changePlayProportion(playInfo.getPlayVideoRadio());
							}
							// Keeps the buffer view up if the last info code was a buffering
							// start.
							if (oninfo_what != MediaPlayer.MEDIA_INFO_BUFFERING_START) {
								setBufferView(false);
							}
							isMediaPlayerOK = true;
							//播放时长计时开始
							playDurationStart = System.currentTimeMillis();
							if (countDownTimeHandler != null) {
								countDownTimeHandler.removeCallbacks(countDownTimeRunnable);
							}
						}
					}
				});

				mGMediaPlayer.setOnPositionChangeListener(new GMediaPlayer.OnPositionChangeListener() {
					@Override
					public void onPlayPositionChanged(GMediaPlayer mp, final int currentPosition) {
						////缓冲开始 或者 在初始化的时候,当前播放点可能为0,因此这里可能进入. 但是在正常播放中也可能进入
						if( (oninfo_what == MediaPlayer.MEDIA_INFO_BUFFERING_START) && !mPlayerControlView.isSeekViewShown() ){
							setBufferView(true);
						}
						// A position that differs from the last one while playStatus is 0 or 2
						// hides the seek view.
						if(lastPlayProgress != currentPosition &&
								((mPlayerControlView != null && mPlayerControlView.playStatus == 0) || (mPlayerControlView.playStatus == 2))
								){
							mPlayerControlView.hideSeekView();
						}
						lastPlayProgress = currentPosition;
						int currentPos = currentPosition;
						final int durationPos = mp.getDuration();

						// In resume mode the first position is stored, and the buffer view is
						// hidden only once a different position appears.
						if (isSeekLastTime) { // 记忆播放是否准备好
							if (tempCurrentPosition == 0) {
								tempCurrentPosition = currentPosition;
							}else {
								if (tempCurrentPosition != currentPosition) {
									setBufferView(false);
									isSeekLastTime = false;
								}
							}
						}else {
							if (isNeedBuffer) {
								if (currentPos == 0) { // 在播放滚动前0
									setBufferView(true);
								}else {
									setBufferView(false);
									isNeedBuffer = false;
								}
							}
						}
						// The seek bar moves only while loading is finished (setBufferView(false))
						// and the user is not dragging it.
						if (mPlayerControlView != null && mPlayerControlView.getIsLoadFinish() && !mPlayerControlView.getIsSeeking()) {
							updateProgress(currentPos,durationPos);
						}

					}
				});
			} catch (Exception e) {
			}
		}
	}


	/**
	 * Moves the seek bar only while a player exists; exceptions from the view are logged.
	 */
	private void updateProgress(final int currentPos, final int durationPos) {
		if (mGMediaPlayer != null) {
			try {
				mPlayerControlView.setmProgressSeekBar(currentPos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The dialog is shown only if a history record, a built dialog and a positive saved time all
	 * exist. The player is then paused and a 5-second countdown starts with focus on continue.
	 * Otherwise playback starts or resumes a saved quality position.
	 */
	private void showHistoryDialog() {
		if (!isFinishing()) {
			long hisCurTime = 0;
			try {
				if (history != null) {
					hisCurTime = Long.parseLong(history.getPlaytimes());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (history != null && playHistoryDialog != null && !playHistoryDialog.isShowing() && hisCurTime > 0) {
				pause();
				if (playHistoryDialog != null) {
					// Dismiss before show, so calling this again does not stack the dialog.
					playHistoryDialog.dismiss();
					playHistoryDialog.show();
					playHistoryDialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
					if (timer == null) {
						timer = new TimeCounter(5 * 1000 , 1 * 1000);
					}
					timer.start();
				}
			}else {
				setPrepareEvent();
			}
		}
	}

	/**
	 * Exits on short Home or on the recent-apps key; other close reasons, including global
	 * actions, are ignored.
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						// 短按Home键
						exitPlayer();
					} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
						// 长按Home键 或者 activity切换键
						exitPlayer();
					}
				}
			}
		}
	}

	/**
	 * Home is also caught as a key event and exits playback.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			exitPlayer();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Time of the last Back press; a second Back within 2 seconds exits.
	 */
	private long firstTime = 0;

	/**
	 * Left and right are swallowed during a seek or while the duration is unknown; centre and
	 * enter are swallowed until the video size is known. Every key is consumed while finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!isFinishing()) {
			if(keyCode == KeyEvent.KEYCODE_BACK){
				if(System.currentTimeMillis() - firstTime <= 2*1000){
					exitPlayer();
					return true;
				}else{
					SToast.toastShort(R.string.press_again_will_exit_player);
					firstTime = System.currentTimeMillis();
				}
			}else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (isSeeking || mGMediaPlayer == null || mGMediaPlayer.getDuration() == 0) {
					return true;
				}
			}
			if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && !isMediaPlayerOK) {
				return true;
			}
			return mPlayerControlView.onKeyDown(keyCode, event);
		}else {
			return true;
		}
	}

	/**
	 * Releasing a player always reports stutter statistics, even when no player existed.
	 */
	private void release() {
		if (mGMediaPlayer != null) {
			mGMediaPlayer.release();
			mGMediaPlayer = null;
		}
		reportPlayFailed(ReportManager.ERROR_TYPE_KADUN);
	}

	/**
	 * Also serves the control view's play action; start errors are only logged.
	 */
	@Override
	public void play() {
		if (mGMediaPlayer != null) {
			try {
				mGMediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pauses on a background thread; the local copy keeps the pause aimed at this player even if
	 * mGMediaPlayer is replaced meanwhile.
	 */
	@Override
	public void pause() {
		if (mGMediaPlayer != null) {
			final GMediaPlayer player = mGMediaPlayer;
			new Thread(new Runnable() {
				@Override
				public void run() {
					player.pause();
				}
			}).start();
		}
	}

	@Override
	public void finishPlay() {

	}

	@Override
	public void stop() {

	}

	/**
	 * Used both for user quality changes and for source failover. The current position is saved
	 * for setPrepareEvent, and a new player then fetches data for the chosen source.
	 */
	@Override
	public void changeQualityVideo(int selectPostion) {
		if (mGMediaPlayer != null) {
			playCurrentMilSecond = mGMediaPlayer.getCurrentPosition();
		}
		playInfo.setSourcePostion(selectPostion);
		isSeeking = false;
		resetPlayer();
		reInitPlayView();
		getPlayData();
	}

	/**
	 * While the duration is still 0, the same target is retried every second through gtHandler. A
	 * target at or past the end counts as completion. Otherwise playback starts and the seek is
	 * issued unless one is already in flight.
	 */
	@Override
	public void seekTo(int mSecond) {
		if (isFinishing()) {
			if (gtHandler != null) {
				gtHandler.removeMessages(GT_HANDLER_MSG_WHAT);
			}
		}else {
			if (mGMediaPlayer != null) {
				try {
					if (mGMediaPlayer.getDuration() == 0) {
						Message msg = new Message();
						msg.what = GT_HANDLER_MSG_WHAT;
						msg.obj = mSecond;
						gtHandler.removeMessages(msg.what);
						gtHandler.sendMessageDelayed(msg, 1 * 1000);
					} else {
						if (mSecond >= mGMediaPlayer.getDuration()) {
							playComplete();
						}else {
							play();
							// isSeeking is cleared by the seek-complete listener, playComplete or
							// changeQualityVideo, so a second seek before that is dropped.
							if (!isSeeking) {
								mGMediaPlayer.seekTo(mSecond);
								isSeeking = true;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Categories "2" and "4" go to the next episode while one remains, category "-1" plays another
	 * random short video, and everything else exits.
	 */
	private void playComplete() {
		isSeeking = false;
		if (mPlayerControlView != null) {
			mPlayerControlView.removeDismissControlView();
		}
		if (playInfo != null) {
			playInfo.setLastPlayMilliSeconds(0);
			if ("2".equals(playInfo.getCate()) || "4".equals(playInfo.getCate())) {
				if (playInfo.getCurrentNum() < playInfo.getTotalNum()) {
					playNextOrPreEpisode(1);
				}else {
					exitPlayer();
				}
			}else if ("-1".equals(playInfo.getCate())) {
				playShortVideoRandom();
			}else {
				exitPlayer();
			}
		}
	}

	/**
	 * 重新加载时刷新播放界面
	 */
	private void reInitPlayView() {
		// Refreshes the control view for new play data and shows the buffer view again.
		if (mPlayerControlView != null) {
			mPlayerControlView.setPlayData(playInfo);
			mPlayerControlView.setBeginLoadingViewNULL();
			setBufferView(true);
		}
	}
	/**
	 * Ignored once finishing. The source is loaded on a new thread, so setDataSource runs off the
	 * calling thread.
	 */
	@Override
	public void onPlayData(PlayInfo playInfo) {
		if (!isFinishing()) {
			this.playInfo = playInfo;
			new Thread(new Runnable() {
				@Override
				public void run() {
					setDataSource(playInfo.getRealPlayUrl(),false);
				}
			}).start();
		}
	}


	/**
	 * Posted by setDataSource. Prepare, a video size, an error and exitPlayer remove it.
	 */
	Handler countDownTimeHandler = new Handler();
	Runnable countDownTimeRunnable = new Runnable() {
		public void run() {
			timerCount();
		}
	};
	/**
	 * Re-posts itself after each save, giving one history write per minute until exitPlayer
	 * removes it.
	 */
	Runnable playRecordRunnable = new Runnable() {
		public void run() {
			playRecordHandler.removeCallbacks(this);
			savePlayRecord();
			playRecordHandler.postDelayed(this, playRecordDelayTime);
		}
	};


	//停止播放，退出播放器
	private void exitPlayer() {
		// Pending callbacks are removed first so none can run on a released player. Next come the
		// dialog, saving and release, and the shared data and HTTP server state.
		if (playRecordHandler != null) {
			playRecordHandler.removeCallbacks(playRecordRunnable);
		}
		if (countDownTimeHandler != null) {
			countDownTimeHandler.removeCallbacks(countDownTimeRunnable);
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (gtHandler != null) {
			gtHandler.removeMessages(GT_HANDLER_MSG_WHAT);
		}
		if (mPlayerControlView != null) {
			mPlayerControlView.removeSystemTimeHandler();
		}
		if (playHistoryDialog != null) {
			playHistoryDialog.dismiss();
		}
		playHistoryDialog = null;
		saveRecordAndRelease();
		PlayerDataManager.getInstance().cleanPlayDataManager();
		HttpServer.getInstance().reset();
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The duration handler is removed and the record saved before release, because savePlayRecord
	 * reads positions from the live player.
	 */
	private void saveRecordAndRelease() {
		if (mGMediaPlayer != null) {

			mGMediaPlayer.removeGetDurationHandler();
			savePlayRecord();
			try {
				release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * History is written only when 0 < position < duration and the category is non-empty and not
	 * "-1". If reading the position throws, the values from the last successful read are used.
	 */
	private void savePlayRecord() {
		if (mGMediaPlayer != null) {
			try {
				currentMilliSeconds = mGMediaPlayer.getCurrentPosition();
				totalMilliSeconds = mGMediaPlayer.getDuration();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(currentMilliSeconds > 0 && currentMilliSeconds < totalMilliSeconds
						&& playInfo != null && !"-1".equals(playInfo.getCate()) && !TextUtils.isEmpty(playInfo.getCate())){
					saveHistory(currentMilliSeconds, totalMilliSeconds);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns a delayed retry message back into seekTo with the boxed millisecond target.
	 */
	@SuppressLint("HandlerLeak")
	Handler gtHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case GT_HANDLER_MSG_WHAT:
					int msec = (Integer) msg.obj;
					seekTo(msec);
					break;
			}
		}
	};

	/**
	 * A resolve failure is reported and handled like a playback error.
	 */
	@Override
	public void onErrorData(int code, int msgId) {
		if (isFinishing()) {
			if (countDownTimeHandler != null) {
				countDownTimeHandler.removeCallbacks(countDownTimeRunnable);
			}
		}else {
			reportPlayFailed(ReportManager.ERROR_TYPE_RESOLVE);
			playNextSource();
		}
	}
	
	//上报播放失败
	private void reportPlayFailed(String errorType){
		// Reports a failure or stutter with URL-encoded title and address. Category "-1" or empty
		// is sent as "5" with an empty id.
		if (playInfo != null) {
			try {
				String id = playInfo.getId();
				String cat = playInfo.getCate();
				if ("-1".equals(cat) || TextUtils.isEmpty(cat)) {
					cat = "5";
					id = "";
				}
				String site = "",quality = "";
				if (playInfo.getSourceList() != null && playInfo.getSourceList().size() >= playInfo.getSourcePostion()) {
					site = playInfo.getSourceList().get(playInfo.getSourcePostion()).getSite();
					quality = playInfo.getSourceList().get(playInfo.getSourcePostion()).getQkey();
				}
				String url = playInfo.getXstm();
				// An address like "a&url=b" is reported as "b"; any other split keeps the full
				// address.
				if (playInfo.getXstm().contains("&url=")) {
					String[] urlArray = playInfo.getXstm().split("&url=");
					if (urlArray != null && urlArray.length == 2) {
						url = urlArray[1];
					}
				}
				if (ReportManager.ERROR_TYPE_KADUN.equals(errorType)) {
					// Stutter is reported only after playback began, with at least one stutter (a
					// count above 1 also needs non-zero stutter time) and total play time longer
					// than stutter time. Times are sent in whole seconds, e.g. 125400 ms as "125".
					if (playDurationStart > 0) {
						playDuration = System.currentTimeMillis() - playDurationStart;
						playDurationStart = 0;
						if (playKaDunCount > 0 && ((playKaDunCount > 1  && playKaDunDuration != 0) || playKaDunCount == 1)) {
							if (playDuration > playKaDunDuration) {
								ReportManager.newReport(URLEncoder.encode(playInfo.getTitle(), "UTF-8"), "0", id, cat, errorType, "", site, quality, URLEncoder.encode(url, "UTF-8"), String.valueOf(playDuration / 1000), String.valueOf(playKaDunDuration / 1000), String.valueOf(playKaDunCount));
							}
						}
					}
				}else {
					ReportManager.newReport(URLEncoder.encode(playInfo.getTitle(), "UTF-8"), "0", id, cat, errorType, "", site, quality, URLEncoder.encode(url, "UTF-8"), String.valueOf(playDuration / 1000), String.valueOf(playKaDunDuration / 1000), String.valueOf(playKaDunCount));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Load-finished is the inverse of buffering; the position listener updates the seek bar only
	 * while loading is finished.
	 */
	private void setBufferView(boolean isBuffer) {
		mPlayerControlView.setLoadFinish(!isBuffer);
		mPlayerControlView.showBufferView(isBuffer);
	}
	
	/**
	 * Leaving the activity ends playback for good rather than pausing it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		exitPlayer();
	}

	/**
	 * Exceptions from either unregister call are ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			cancelRegisterReceiver();
			unregisterReceiver(homeKeyReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void changeEpisodeNum(int num) {
		playNextOrPreEpisode(num);
	}

	/**
	 * Each call saves the ratio for this video, including the one made by the size listener. Type
	 * 0 fits the video's own size, 1 fills the layout, 2 gives 4:3 and 3 gives 16:9.
	 */
	@Override
	public void changePlayProportion(int proportionType) {
		if (mGMediaPlayer != null) {
			playInfo.setPlayVideoRadio(proportionType);
			savePlayVideoRadio();
			if (proportionType == 0) { // 原始比例
				LinearLayout.LayoutParams sufaceviewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.MATCH_PARENT);
				mVideoDisplay.setLayoutParams(sufaceviewParams);
				changeVideoRadio(mGMediaPlayer.getVideoWidth(), mGMediaPlayer.getVideoHeight());
			}else if (proportionType == 1) { // 全屏
				LinearLayout.LayoutParams sufaceviewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.MATCH_PARENT);
				mVideoDisplay.setLayoutParams(sufaceviewParams);
			}else if (proportionType == 2) {
				changeVideoRadio(4, 3);
			}else if (proportionType == 3) {
				changeVideoRadio(16, 9);
			}
		}
	}
	
	/**
	 * Fits the ratio inside the layout by cross-multiplying. In a 1920x1080 layout 4:3 gives
	 * 4*1080 < 1920*3, so the width becomes 1080*4/3 = 1440 at full height. In a 1280x1024 layout
	 * 16:9 gives a height of 1280*9/16 = 720 at full width.
	 */
	private void changeVideoRadio(int widthRadio, int heightRadio){
		int screenWidth = mVideoSurfaceLayout.getWidth();
		int screenHeight = mVideoSurfaceLayout.getHeight();
		LinearLayout.LayoutParams sufaceviewParams = (LinearLayout.LayoutParams) mVideoDisplay.getLayoutParams();
		if (widthRadio * screenHeight > screenWidth * heightRadio) {
			sufaceviewParams.height = screenWidth * heightRadio / widthRadio;
			sufaceviewParams.width = screenWidth;
		}else if (widthRadio * screenHeight < screenWidth * heightRadio) {
			sufaceviewParams.width = screenHeight * widthRadio / heightRadio;
			sufaceviewParams.height = screenHeight;
		}else {
			sufaceviewParams.height = screenHeight;
			sufaceviewParams.width = screenWidth;
		}
		mVideoDisplay.setLayoutParams(sufaceviewParams);
	}

	/**
	 * Unlike onPlayData, this loads the source on the calling thread and does not check whether
	 * the activity is finishing.
	 */
	@Override
	public void onPlayYunPanData(PlayInfo playInfo) {
		try {
			setDataSource(playInfo.getRealPlayUrl(),true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts down the resume dialog; when time runs out, playback resumes from the history
	 * position as if continue had been pressed.
	 */
	public class TimeCounter extends CountDownTimer {

		public TimeCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (playHistoryDialog != null && playHistoryDialog.isShowing()) {
				playHistoryDialog.dismiss();
				if (history != null && !TextUtils.isEmpty(history.getPlaytimes())) {
					try {
						int lastPlayTime = Integer.parseInt(history.getPlaytimes());
						isSeekLastTime = true;
						seekTo(lastPlayTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					play();
				}
				history = null;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (playHistoryDialog != null && playHistoryDialog.isShowing()) {
				// Integer division shows whole seconds left, e.g. 4980 ms shows 4.
				playHistoryDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText("继续播放(" + (millisUntilFinished / 1000) + ")");
			}
		}
	}

	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mVideoDisplay;

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The player can only be built once a holder exists, so the holder is stored before
		// resetPlayer.
		mSurfaceHolder = holder;
		resetPlayer();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player is saved and released with the surface; a new surface builds a fresh one
		// through surfaceCreated.
		saveRecordAndRelease();
		mSurfaceHolder = null;
	}
}
