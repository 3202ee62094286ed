/*
 * Wraps the platform MediaPlayer to play either one URL or a multi-segment video parsed from JSON
 * into a VideoInfo, and keeps its own States value that every public control method checks before
 * it delegates. Callers set a source while Idle (setDataSource, setQHJson or setYunPanData), then
 * call prepareAsync, wait for onPrepared and then call start; release ends the object in End.
 * Segments play one at a time on mAOSPMediaPlayer. The next or target segment is prepared on a
 * second player (mpTemp or mSeekMediaPlayer), and that player is swapped in once it is prepared.
 * mPosition, isSeekTo and the seek offsets are shared between the listener classes, seekTo and
 * getCurrentPosition, which map a whole-video time to a segment and back using summed item
 * durations. Platform callbacks are forwarded to the public listener interfaces, and an 800 ms
 * timer drives position reports and delayed seeks through mHandler.
 */
package com.evlarix.fqplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.belvodex.tvbox.TvApplication;
import com.belvodex.tvbox.common.SpConfig;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class GMediaPlayer {
	private static final String TAG = "GMediaPlayer";

	/**
	 * getVideoDurationFromNative runs the native duration probe only while this is true.
	 */
	private static boolean libLoaded = false;

	/**
	 * 当前的播放状态
	 * 
	 */
	private enum States {
		/**
		 * 新建
		 */
		Idle,
		/**
		 * 初始化完成
		 */
		Initialized,
		/**
		 * 准备完成
		 */
		Prepared,
		/**
		 * 开始
		 */
		Started,
		/**
		 * 暂停
		 */
		Paused,
		/**
		 * 停止
		 */
		Stopped,
		/**
		 * 播放完成
		 */
		PlaybackCompleted,
		// 播放错误
		Error,
		// 最后的结束状态
		End,
	};

	public interface IOnSeekBufferListener {
		public void beginSeekBuffer();

		public void endSeekBuffer();
	}

	/**
	 * 准备播放完成监听事件
	 *
	 */
	public interface OnPreparedListener {

		/**
		 * 准备播放完成
		 * @param gmp
		 */
		void onPrepared(GMediaPlayer gmp);
	}

	/**
	 * 播放完成监听事件
	 *
	 */
	public interface OnCompletionListener {
		/**
		 *  播放完成
		 * @param gmp
		 */
		void onCompletion(GMediaPlayer gmp);
	}

	/**
	 * 缓冲更新监听
	 *
	 */
	public interface OnBufferingUpdateListener {

		/**
		 * 开始缓存
		 * @param gmp
		 * @param percent
		 */
		void onBeginingUpdate(GMediaPlayer gmp, int percent);

		/**
		 * 缓存中
		 * @param gmp
		 * @param percent
		 */
		void onBufferingUpdate(GMediaPlayer gmp, int percent);

		/**
		 * 缓存结束
		 * @param gmp
		 * @param percent
		 */
		void onEndingUpdate(GMediaPlayer gmp, int percent);
	}

	/**
	 * 当前seekTo完成监听
	 *
	 */
	public interface OnSeekCompleteListener {

		/**
		 *  seekTo完成
		 * @param gmp
		 */
		void onSeekComplete(GMediaPlayer gmp);
	}

	/**
	 * 视频尺寸变更监听
	 *
	 */
	public interface OnVideoSizeChangedListener {

		/**
		 * 视频尺寸变更
		 * @param gmp
		 * @param width
		 * @param height
		 */
		void onVideoSizeChanged(GMediaPlayer gmp, int width, int height);
	}

	/**
	 * 播放位置变更监听
	 *
	 */
	public interface OnPositionChangeListener {
		/**
		 * 播放位置变更
		 * @param gmp
		 * @param position
		 */
		void onPlayPositionChanged(GMediaPlayer gmp, int position);
	}

	/**
	 * 播放错误监听
	 *
	 */
	public interface OnErrorListener {
		/**
		 * 播放错误
		 * @param gmp
		 * @param what
		 * @param extra
		 * @return
		 */
		boolean onError(GMediaPlayer gmp, int what, int extra);
	}

	/**
	 * 播放信息监听
	 *
	 */
	public interface OnInfoListener {
		/**
		 * 播放信息
		 * @param gmp
		 * @param what
		 * @param extra
		 * @return
		 */
		boolean onInfo(GMediaPlayer gmp, int what, int extra);
	}

	/**
	 * 视频快照完成监听
	 *
	 */
	public interface OnVideoShotListener {

		/**
		 * 快照开始
		 */
		void beginVideoShot();
		/**
		 * 快照结束
		 */
		void endVideoShot();
	}

	/**
	 * 读包错误事件监听
	 *
	 */
	public interface OnReadPacketErrorListener {
		void onReadPacketError(int arg1);
	}

	// 当前的播放状态
	private States mStates = States.Idle;

	// 唤醒锁
	private PowerManager.WakeLock mWakeLock = null;

	/**
	 * Context passed to VideoInfo.createByM3U8 when a single-item playlist is parsed.
	 */
	private Context mContext;

	/**
	 * Platform player for the segment now playing. It is replaced by mpTemp or mSeekMediaPlayer
	 * when playback switches segments, and release() sets it to null.
	 */
	private MediaPlayer mAOSPMediaPlayer;
	/**
	 * Records the last path given to setDataSource, even when that call then throws on a wrong
	 * state.
	 */
	private String videoPath;

	// 准备播放
	private OnPreparedListener mOnPreparedListener;
	// 播放完成
	private OnCompletionListener mOnCompletionListener;
	// 缓冲更新
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	// 当前seekTo完成
	private OnSeekCompleteListener mOnSeekCompleteListener;
	// 视频尺寸变更
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	// 播放位置变更
	private OnPositionChangeListener mOnPositionChangeListener;
	// 播放错误
	private OnErrorListener mOnErrorListener;
	// 播放信息
	private OnInfoListener mOnInfoListener;

	// 视频快照完成
	private OnVideoShotListener mOnVideoShotListener;

	// 播放时长
	private OnGetTimeListener mOnGetTimeListener;

	private OnReadPacketErrorListener mOnReadPacketErrorListener;

	// 当前播放片段的下标
	private int mPosition = 0;

	/**
	 * Set when a non-current player reports an error or the next segment cannot be loaded. The
	 * next completion then reports an error instead of moving on.
	 */
	private boolean isSetNextError = false;

	/**
	 * Kept so the surface can be attached again to each player that is swapped in, because a newly
	 * created player has no display.
	 */
	private SurfaceHolder mSurfaceHolder;

	// 是否保持唤醒
	private boolean mStayAwake;

	// 播放时是否保持屏幕常亮
	private boolean mScreenOnWhilePlaying;

	// 输入的数据
	private VideoInfo mVideoInfo;

	// 每800毫秒检查一次播放位置
	Handler timerHandler = new Handler();
	/**
	 * Removes every pending copy of itself before reposting one, so repeated calls to
	 * setOnPositionChangeListener settle to one tick after the first run. Each tick asks mHandler
	 * to report the position and run any delayed seek.
	 */
	Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			timerHandler.removeCallbacks(this);
			mHandler.removeMessages(MSG_POSITON_TIMER_TICK);
			mHandler.sendEmptyMessage(MSG_POSITON_TIMER_TICK);
			// 1000 * 800 / 1000 evaluates to 800 ms between ticks.
			timerHandler.postDelayed(this, 1000 * 800 / 1000);
		}
	};

	/**
	 * These values match the MEDIA_INFO codes of the platform MediaPlayer, so the "what" codes it
	 * delivers can be compared directly in the info listeners.
	 */
	public static final int MEDIA_INFO_UNKNOWN = 1;
	public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
	public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
	public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
	public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
	public static final int MEDIA_INFO_METADATA_UPDATE = 802;
	public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;

	/**
	 * Codes in the range 1000 to 1003 that are kept apart from the platform info codes above.
	 */
	private static final int MEDIA_AUDIO_PAUSE = 1000;
	private static final int MEDIA_AUDIO_STOP = 1001;
	private static final int MEDIA_AUDIO_PLAY = 1002;
	private static final int MEDIA_AUDIO_FLUSH = 1003;

	private static final int MEDIA_STATE_ERROR = 300;

	/**
	 * check() switches on the literals 1 and 2, so hardTrueNum and hardFalseNum must keep these
	 * values to select hardware or software decoding.
	 */
	public int hardTrueNum = 1;
	public int hardFalseNum = 2;
	public int softTrueNum = 3;
	public int softFalseNum = 4;

	// 检查状态的次数
	private int mCountNum = 0;

	// 只使用硬件解码时的监听
	private MyOnlyOnPreparedListener myOnlyOnPreparedListener = new MyOnlyOnPreparedListener();
	/**
	 * A separate listener instance per role, so each player created below can be given the
	 * instance that matches its role.
	 */
	private MyOnlyOnErrorListener myOnlyOnErrorListener = new MyOnlyOnErrorListener();

	private MySeekOnBufferingUpdateListener mySeekOnBufferingUpdateListener = new MySeekOnBufferingUpdateListener();
	private MyTempOnBufferingUpdateListener myTempOnBufferingUpdateListener = new MyTempOnBufferingUpdateListener();
	private MyOnBufferingUpdateListener myOnBufferingUpdateListener = new MyOnBufferingUpdateListener();

	private MyOnInfoListener myOnInfoListener = new MyOnInfoListener();
	private MyTempOnInfoListener myTempOnInfoListener = new MyTempOnInfoListener();
	private MySeekOnInfoListener mySeekOnInfoListener = new MySeekOnInfoListener();

	/**
	 * Reset to true each time setNextDataResource creates a new next-segment player.
	 */
	private boolean isTempFirstUpdate = true;
	private boolean isFirstUpdate = true;

	// 获取视频的长度
	private int mVideoDuration = 0;

	/**
	 * isOnlyHardwareDecoding decides which prepared and error listeners prepareAsync and
	 * setNextDataResource attach. prepareAsync prepares nothing when it is false.
	 */
	public boolean isHardwareDecoding = true;
	private boolean isOnlyHardwareDecoding = true;

	/**
	 * 播放完成
	 *
	 */
	private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {
		/**
		 * Chooses how a finished player moves on. A pending next-segment error is reported as an
		 * error. A plain URL (no VideoInfo) releases the player and ends in End. The first or a
		 * middle segment of a multi-item list pauses and loads the next segment. The last segment
		 * fires onCompletion. For three segments, finishing index 1 prepares index 2, and
		 * finishing index 2 reports completion.
		 */
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Exceptions thrown here (for example by a player that is already released) are
			// dropped, so no callback fires for that completion.
			try {
				if (isSetNextError) {
					if (mOnErrorListener != null) {
						mOnErrorListener.onError(GMediaPlayer.this, 0, 0);
					}
				} else {
					// mPosition 0 also covers the plain-URL and single-item cases, which are told
					// apart by mVideoInfo.
					if (mPosition == 0) {
						if (mVideoInfo == null) {
							mStates = States.PlaybackCompleted;

							// The player is released here, so after this completion the only way
							// forward is a new GMediaPlayer.
							mAOSPMediaPlayer.release();
							mStates = States.End;
							if (mOnCompletionListener != null) {
								mOnCompletionListener.onCompletion(GMediaPlayer.this);
							}
						} else {
							// isSeekTo with offset 0 makes the prepared listener swap the new
							// player in at once and start it from its beginning.
							if (mVideoInfo.getItems() != null && mVideoInfo.getItems().size() > 1) {
								mAOSPMediaPlayer.pause();
								isSeekTo = true;
								mAospSeekMsec = 0;
								setNextDataResource();
							} else {
								mStates = States.PlaybackCompleted;
								if (mOnCompletionListener != null) {
									mOnCompletionListener.onCompletion(GMediaPlayer.this);
								}
							}

						}
					} else if (mPosition == mVideoInfo.getItems().size() - 1) {
						// Reached only for the last item in the list, so playback ends instead of
						// loading another segment.
						if (mPosition < mVideoInfo.getItems().size() - 1) {
							mPosition += 1;
						}
						mStates = States.PlaybackCompleted;
						if (mOnCompletionListener != null) {
							mOnCompletionListener.onCompletion(GMediaPlayer.this);
						}
					} else {
						// The finished player is paused and kept until the next segment's player
						// is prepared and takes its place.
						mAOSPMediaPlayer.pause();
						if (mPosition < mVideoInfo.getItems().size() - 1) {
							isSeekTo = true;
							mAospSeekMsec = 0;
							setNextDataResource();
						}
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Forwards buffering percent from the main player. The Temp and Seek variants below do the
	 * same for the next-segment and seek players.
	 */
	private class MyOnBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(GMediaPlayer.this, percent);
			}
		}

	}

	/**
	 * Attached to each next-segment player by setNextDataResource.
	 */
	private class MyTempOnBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(GMediaPlayer.this, percent);
			}
		}

	}

	/**
	 * 进度条获取下一个的时候进行的回调监听
	 * 
	 *
	 */
	private class MySeekOnBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

		/**
		 * Attached to the seek player by setSeekNextDataSource.
		 */
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(GMediaPlayer.this, percent);
			}
		}
	}

	/**
	 * Forwards only buffering start, buffering end and metadata update codes. Every other code is
	 * dropped. Returning true marks the info as handled.
	 */
	private class MyTempOnInfoListener implements MediaPlayer.OnInfoListener {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MEDIA_INFO_BUFFERING_START:
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(GMediaPlayer.this, MEDIA_INFO_BUFFERING_START, extra);
				}
				break;

			case MEDIA_INFO_BUFFERING_END:
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(GMediaPlayer.this, MEDIA_INFO_BUFFERING_END, extra);
				}
				break;
			case MEDIA_INFO_METADATA_UPDATE:
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(GMediaPlayer.this, MEDIA_INFO_METADATA_UPDATE, extra);
				}
				break;
			}
			return true;
		}

	}

	/**
	 * Same filtering as MyTempOnInfoListener, attached to the main player in prepareAsync.
	 */
	private class MyOnInfoListener implements MediaPlayer.OnInfoListener {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MEDIA_INFO_BUFFERING_START:
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(GMediaPlayer.this, MEDIA_INFO_BUFFERING_START, extra);
				}
				break;

			case MEDIA_INFO_BUFFERING_END:
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(GMediaPlayer.this, MEDIA_INFO_BUFFERING_END, extra);
				}
				break;
			case MEDIA_INFO_METADATA_UPDATE:
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(GMediaPlayer.this, MEDIA_INFO_METADATA_UPDATE, extra);
				}
				break;
			}
			return true;
		}

	}

	/**
	 * Same filtering again, attached to the seek player.
	 */
	private class MySeekOnInfoListener implements MediaPlayer.OnInfoListener {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MEDIA_INFO_BUFFERING_START:
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(GMediaPlayer.this, MEDIA_INFO_BUFFERING_START, extra);
				}
				break;

			case MEDIA_INFO_BUFFERING_END:
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(GMediaPlayer.this, MEDIA_INFO_BUFFERING_END, extra);
				}
				break;
			case MEDIA_INFO_METADATA_UPDATE:
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(GMediaPlayer.this, MEDIA_INFO_METADATA_UPDATE, extra);
				}
				break;
			}
			return true;
		}
	}

	/**
	 * Used when hardware-only mode is off. An error from the main player counts as a failed
	 * hardware check, falling back to software, but only while fewer than two checks have run. An
	 * error from any other player marks isSetNextError for the next completion to report.
	 */
	private class MyOnErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {

			// Compared by reference, because after a swap the main field points to what was the
			// temporary player.
			if (mp == mAOSPMediaPlayer) {
				if (mCountNum < 2) {
					check(hardFalseNum);
				}
			} else {
				isSetNextError = true;
			}
			// Returning true tells the platform the error was handled, so it does not also call
			// its OnCompletionListener.
			return true;
		}
	}

	/**
	 * Hardware-only error handling. With no segment list, or on the first segment, the error goes
	 * straight to the caller. On a later segment it tries again: it loads the seek target again on
	 * the seek player, or prepares the next segment for a normal player.
	 */
	private class MyOnlyOnErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (mVideoInfo != null && mVideoInfo.getItems() != null && mVideoInfo.getItems().size() > 0) {
				if (mAOSPMediaPlayer != null) {
					// An error on the first segment ends playback for the caller, because there is
					// no earlier segment to fall back to.
					if (mPosition == 0) {
						if (mOnErrorListener != null) {
							mOnErrorListener.onError(GMediaPlayer.this, 0, 0);
						}
					} else {
						// isPlaying can throw on a player in a bad state, and that case is
						// reported as an error through the catch below.
						try {
							if (mAOSPMediaPlayer.isPlaying()) {
								if (mp.equals(mSeekMediaPlayer)) { // 进度条获取下一个URL报错
									setSeekNextDataSource();
								} else {
									setNextDataResource();
								}
							} else {
								// The main player is not playing, so isSeekTo makes the
								// replacement start as soon as it is prepared instead of waiting
								// for a completion.
								isSeekTo = true;
								if (mp.equals(mSeekMediaPlayer)) { // 进度条获取下一个URL报错
									setSeekNextDataSource();
								} else {
									setNextDataResource();
								}
							}
						} catch (Exception e) {
							// The caller gets codes 0 and 0, because the platform what/extra
							// values are not passed on.
							e.printStackTrace();
							if (mOnErrorListener != null) {
								mOnErrorListener.onError(GMediaPlayer.this, 0, 0);
							}
						}
					}
				}
			} else {
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(GMediaPlayer.this, 0, 0);
				}
			}
			return true;
		}
	}

	/**
	 * Prepared handling used when hardware-only mode is off. It chains players with
	 * setNextMediaPlayer so the platform starts the next segment when the current one ends.
	 */
	private class MyOnPreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// While a switch is in flight, the index moves forward, the new player is chained, and
			// the main player seeks to prePosition's item duration times 1000.
			if (isSeekTo) {
				mPosition += 1;
				mAOSPMediaPlayer.setNextMediaPlayer(mpTemp);
				mAOSPMediaPlayer.seekTo(mVideoInfo.getItems().get(prePosition).getItemDuration() * 1000);
			} else {

				if (mPosition == 0) {
					// Only the main player's first preparation counts as a hardware-decoding
					// check. The next-segment player never triggers one.
					if (mCountNum < 2 && mp.equals(mAOSPMediaPlayer)) {
						check(hardTrueNum);
					}

					// Once the first segment is ready, the second segment starts preparing. When
					// that player reports prepared, the branch below chains it to the first.
					if (mp.equals(mAOSPMediaPlayer)) {
						setNextDataResource();
					} else if (mp.equals(mpTemp)) {
						mAOSPMediaPlayer.setNextMediaPlayer(mpTemp);
					}

				} else if (mPosition < mVideoInfo.getItems().size() - 1) {
					// For middle segments, the newly prepared next player is chained behind the
					// current one. The last segment has nothing to chain.
					mAOSPMediaPlayer.setNextMediaPlayer(mpTemp);
				}
			}
		}
	}

	/**
	 * 准备完成(只使用硬解)
	 *
	 */
	private class MyOnlyOnPreparedListener implements MediaPlayer.OnPreparedListener {
		/**
		 * Hardware-only prepared handling. A pending switch swaps the prepared player in.
		 * Otherwise the first preparation of the main player completes the public prepare
		 * sequence.
		 */
		@Override
		public void onPrepared(MediaPlayer mp) {
			// With the flag false this listener does nothing, so nothing is reported as prepared.
			if (isOnlyHardwareDecoding) {
				// 默认是硬解的
				isHardwareDecoding = true;
				// The old player must be stopped and released before the field is reassigned, or
				// its reference would be lost while it still holds decoder resources.
				if (isSeekTo) {
					mPosition += 1;
					// Swap order: advance the index, release the old player, adopt mpTemp, start
					// it, attach the surface, then apply any offset inside the segment.
					mAOSPMediaPlayer.stop();
					mAOSPMediaPlayer.release();
					mAOSPMediaPlayer = mpTemp;
					mAOSPMediaPlayer.start();
					// The surface goes on after the swap because the adopted player has never had
					// a display.
					if (mSurfaceHolder != null) {
						setDisplay(mSurfaceHolder);
					}
					// An offset of 0 means the new segment plays from its start, as after a normal
					// completion.
					if (mAospSeekMsec != 0) {
						mAOSPMediaPlayer.seekTo(mAospSeekMsec);
					}
					isSeekTo = false;
				} else {
					// On the first segment, only the main player's preparation is reported to the
					// caller. A prepared next-segment player waits without action.
					if (mPosition == 0) {
						if (mp.equals(mAOSPMediaPlayer)) {
							if (mSurfaceHolder != null) {
								setDisplay(mSurfaceHolder);
							}

							// isFirstGetDuration is reset by prepareAsync, so the duration is
							// computed once per preparation even if several paths reach this
							// point.
							if (isFirstGetDuration) {
								isFirstGetDuration = false;
								setVideoDuration();
							}

							// The state becomes Prepared before the caller is told, so a start()
							// called from inside onPrepared passes its state check.
							mStates = States.Prepared;
							if (mOnPreparedListener != null) {
								mOnPreparedListener.onPrepared(GMediaPlayer.this);
							}

						} else if (mp.equals(mpTemp)) {
						}
					} else {
						if (mPosition < mVideoInfo.getItems().size() - 1) {
						}
					}
				}
			}
		}
	}

	/**
	 * 去检查选硬解还是软解的地方
	 *
	 */
	private class MyCheckHWDOnErrorListener implements MediaPlayer.OnErrorListener {
		/**
		 * Only clears isCheckHardwareDecoding. The MSG_CHECK_HW_DECODING handler later reads that
		 * flag to choose software decoding.
		 */
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// 出错时标记硬解检查失败
			isCheckHardwareDecoding = false;
			return true;
		}
	}

	/**
	 * seekTo完成
	 *
	 */
	private class MyOnSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
		/**
		 * Forwards seek completion from any player this listener is attached to, both main and
		 * replacement players.
		 */
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (mOnSeekCompleteListener != null) {
				mOnSeekCompleteListener.onSeekComplete(GMediaPlayer.this);
			}
		}
	}

	/**
	 * 视频尺寸变更
	 *
	 */
	private class MyOnVideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
		/**
		 * Forwards the platform's width and height unchanged.
		 */
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			if (mOnVideoSizeChangedListener != null) {
				mOnVideoSizeChangedListener.onVideoSizeChanged(GMediaPlayer.this, width, height);
			}
		}
	}

	/**
	 * 跳转到其他片段的播放器准备完成
	 *
	 */
	private class MySeekOnPreparedListener implements MediaPlayer.OnPreparedListener {
		/**
		 * Adopts the prepared seek player through afterMutiSeek, then clears isSeekTo so
		 * getCurrentPosition reads the real player position again.
		 */
		@Override
		public void onPrepared(MediaPlayer mp) {
			afterMutiSeek(mp);
			isSeekTo = false;
		}
	}

	/**
	 * Stays true unless MyCheckHWDOnErrorListener sees an error. When it is false, the
	 * hardware-check message switches to software decoding.
	 */
	private boolean isCheckHardwareDecoding = true;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * created this object. Timer ticks and duration messages are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Ends a hardware-decoding check. It puts back the normal error listener, pauses if
			// hardware decoding worked (or marks software if not), then finishes preparation in
			// the Paused state.
			case MSG_CHECK_HW_DECODING:
				mAOSPMediaPlayer.setOnErrorListener(myOnErrorListener);
				if (isCheckHardwareDecoding) {
					if (mAOSPMediaPlayer.isPlaying()) {
						mAOSPMediaPlayer.pause();
					}
				} else {
					isHardwareDecoding = false;
				}

				if (mSurfaceHolder != null) {
					setDisplay(mSurfaceHolder);
				}

				if (isFirstGetDuration) {
					isFirstGetDuration = false;
					setVideoDuration();
				}

				// This path reports prepared in Paused, while the listener path reports it in
				// Prepared. Both states let start() run.
				mStates = States.Paused;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(GMediaPlayer.this);
				}
				break;
			// Reports the whole-video position only when it changed since the last report.
			// mLastPostion is updated only while a position listener is set.
			case MSG_POSITON_TIMER_TICK:
				try {
					int curPosi = getCurrentPosition();
					if (curPosi != mLastPostion) {
						if (mOnPositionChangeListener != null) {
							mOnPositionChangeListener.onPlayPositionChanged(GMediaPlayer.this, curPosi);
							mLastPostion = curPosi;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Runs a seek queued by delaySeekTo once more than 1000 ms have passed. With 800
				// ms ticks, the seek happens 1000 to 1600 ms after the last delaySeekTo call.
				if (mLastSeekActionTime != 0) {
					if (System.currentTimeMillis() - mLastSeekActionTime > 1000) {
						try {
							seekTo(mLastSeekPostion);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// The queued seek is cleared even when seekTo throws, so a bad target is
						// tried only once.
						mLastSeekPostion = 0;
						mLastSeekActionTime = 0;
					}
				}
				break;
			// Defers onGetTime while the known duration is still 0, by retrying a native probe
			// every second through MSG_GET_DURATION. The caller is told only once a duration
			// exists.
			case MSG_GET_TIMED:
				if (mOnGetTimeListener != null) {
					if (mVideoInfo != null) { // 时长为0时延迟1秒再去获取
						if (mVideoInfo.getDuration() == 0) {
							mHandler.removeMessages(MSG_GET_DURATION);
							mHandler.sendEmptyMessageDelayed(MSG_GET_DURATION, 1000);
							// Returning here also skips super.handleMessage for this message.
							return;
						} else {
							mHandler.removeMessages(MSG_GET_DURATION);
						}
					}
					mOnGetTimeListener.onGetTime();
				}
				break;

			// Notifies onGetTime after one native probe whatever it found, so the caller may still
			// read a duration of 0. This case assumes a time listener is set.
			case MSG_GET_DURATION:
				getVideoDurationFromNative();
				mOnGetTimeListener.onGetTime();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Message codes for mHandler. Each must be unique among these constants.
	 */
	private static final int MSG_CHECK_HW_DECODING = 2;
	private static final int MSG_POSITON_TIMER_TICK = 3;
	private static final int MSG_GET_TIMED = 1;

	private static final int MSG_GET_SENCOND_M3U8_DURATION = 5;
	private static final int MSG_GET_DURATION = 4; // 获取时长


	/**
	 * Last position sent to the position listener, used to suppress repeat reports.
	 */
	private int mLastPostion = 0;

	// 延迟seek的目标位置
	private int mLastSeekPostion = 0;
	// seek时间
	private long mLastSeekActionTime = 0;

	// 跳转到其他片段时使用的播放器
	private MediaPlayer mSeekMediaPlayer;
	/**
	 * When true, seekTo pauses a playing video before it seeks.
	 */
	private boolean isSeekToNeedPause = false;
	/**
	 * Records whether the video was playing when seekTo was entered.
	 */
	private boolean isPreviousState = false;

	/**
	 * Player for the next segment, created afresh by each setNextDataResource call and adopted as
	 * the main player by the prepared listeners.
	 */
	private MediaPlayer mpTemp;

	/**
	 * Whole-video seek target that getCurrentPosition returns while isSeekTo is true, so the
	 * reported position holds steady during a segment switch.
	 */
	private int mSeekMsec = 0;
	/**
	 * Offset inside the target segment, applied after the new player has been swapped in.
	 */
	private int mAospSeekMsec = 0;
	/**
	 * Its item duration, times 1000, is the seek target that MyOnPreparedListener uses during a
	 * switch.
	 */
	private int prePosition = 0;
	/**
	 * Segment index kept so a failed switch can go back to the segment that was playing.
	 */
	private int mSeekFromPosition = 0;
	/**
	 * True while a segment switch is in flight. It changes how the prepared and error listeners
	 * act and what getCurrentPosition reports.
	 */
	private boolean isSeekTo = false;
	private int mMsec = 0;

	/**
	 * Makes the duration be computed only once per preparation. prepareAsync sets it back to true.
	 */
	private boolean isFirstGetDuration = true;

	/**
	 * User agent copied from the parsed VideoInfo by setQHJson.
	 */
	private String mUserAgent;

	/**
	 * The platform player is created at once, so setDataSource can be called right after
	 * construction while the state is Idle.
	 */
	public GMediaPlayer(Context context) {
		mContext = context;
		mAOSPMediaPlayer = new MediaPlayer();
		mAOSPMediaPlayer.reset();
	}

	/**
	 * Requires the Idle state. Platform argument, security and state exceptions are rethrown as
	 * plain Exception with a message. An IOException is not thrown: the state becomes Error and
	 * the error listener gets 0 and 0.
	 */
	public void setDataSource(String path) throws Exception {
		videoPath = path;
		// The check counter is reset here, so each new source gets its own hardware-decoding
		// check.
		mCountNum = 0;

		// After release() the state is End, so calling this method again throws here.
		if (mStates != States.Idle) {
			throw new IllegalStateException();
		}
		try {
			if (mAOSPMediaPlayer != null) {
				mAOSPMediaPlayer.setDataSource(path);
			}

			mStates = States.Initialized;
		} catch (IllegalArgumentException ex) {
			throw new Exception("传递的参数不合法");
		} catch (SecurityException ex) {
			throw new Exception("无法定位登录");
		} catch (IllegalStateException ex) {
			throw new Exception("当前播放状态不可以调用setDataSource方法");
 		} catch (IOException ex) {
			// Only reset() leaves Error, so a caller must reset before setting another source.
			mStates = States.Error;
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(GMediaPlayer.this, 0, 0);
			}
		}
	}

	/**
	 * Changes only the index. No player is switched, so this must match the player that is
	 * actually loaded.
	 */
	public void setPosition(int position) {
		mPosition = position;
	}

	/**
	 * Parses the JSON into mVideoInfo and sets the first segment as the source. When the segments
	 * have no durations, it builds one combined playlist by CPU type instead. Any failure,
	 * including one from setDataSource inside the try, is sent to the error listener and then
	 * rethrown as a format error.
	 */
	public void setQHJson(String json, boolean isTest) throws Exception {
		mPosition = 0;

		try {
			mVideoInfo = VideoInfo.create(json);

			// Lists without per-item durations are merged into one playlist, so the player sees
			// one item and segment switching is skipped.
			if (mVideoInfo != null && mVideoInfo.isNoDurationVideos()) {



				// isTest skips the native probe, so in that mode the playlist is built with the
				// durations already present.
				if (!isTest) {
					// 获取分段视频的片段时长
					getVideoDurationFromNative();
				}
				List<VideoPathItem> items = mVideoInfo.getItems();
				// For this CPU type, the playlist text itself is handed to the player as the data
				// source.
				if ("quanzhi".equals(SpConfig.getPlayCpuType())) {
					String playData = MediaUtil.createPlayList4QuanZhi(items, "http://", ".list");
					VideoPathItem videoPathItem = new VideoPathItem();
					videoPathItem.setItemPath(playData);
					items = new ArrayList<VideoPathItem>();
					items.add(videoPathItem);
					mVideoInfo.setItems(items);
					setDataSource(playData);
				} else if ("amlogic".equals(SpConfig.getPlayCpuType())) {
					// For the other CPU types, the playlist is written to a file in the cache
					// directory and played through the local HTTP server.
					String playData = MediaUtil.createPlayListWithDurations4AmSLogic(items);

					String urlString = "";
					// Every call writes the same file name, so each call replaces the previous
					// playlist.
					String tmpfilePath = TvApplication.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + "/tmpfile.m3u8";

					try {
						// 创建一个BufferedWriter连接到目标文件对象
						BufferedWriter bw = new BufferedWriter(new FileWriter(tmpfilePath));
						// 传入StringBuild数据，bw进行写操作到目标文件
						bw.write(playData);
						bw.flush();
						bw.close();
					} catch (Exception e) {
						// A write failure is only logged. The URL below is still built and set as
						// the source.
						e.printStackTrace();
					}
					// Serves the playlist from the cache file through the local HttpServer on the
					// loopback address, at the port that server reports.
					urlString = "http://127.0.0.1:" + HttpServer.getInstance().getLocalPort() + "/?fileStream=" + tmpfilePath;

					VideoPathItem videoPathItem = new VideoPathItem();
					videoPathItem.setItemPath(urlString);
					items = new ArrayList<>();
					items.add(videoPathItem);
					mVideoInfo.setItems(items);
					setDataSource(urlString);
				} else if ("rockchip".equals(SpConfig.getPlayCpuType()) || "hisi".equals(SpConfig.getPlayCpuType())) {
					String playData = MediaUtil.createPlayListWithDurations4Rockchip(items);

					String urlString = "";
					String tmpfilePath = TvApplication.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + "/tmpfile.m3u8";

					try {
						// 创建一个BufferedWriter连接到目标文件对象
						BufferedWriter bw = new BufferedWriter(new FileWriter(tmpfilePath));
						// 传入StringBuild数据，bw进行写操作到目标文件
						bw.write(playData);
						bw.flush();
						bw.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					urlString = "http://127.0.0.1:" + HttpServer.getInstance().getLocalPort() + "/?fileStream=" + tmpfilePath;

					VideoPathItem videoPathItem = new VideoPathItem();
					videoPathItem.setItemPath(urlString);
					items = new ArrayList<>();
					items.add(videoPathItem);
					mVideoInfo.setItems(items);
					setDataSource(urlString);
				}
				// Returns without setting a source when the configured CPU type matches none of
				// the names above.
				return;
			}

		} catch (Exception e) {
			// The listener is told first, and then the method throws as well, so callers see both
			// the callback and the exception.
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(GMediaPlayer.this, 0, 0);
			}
			throw new Exception("json的数据格式不正确");
		}

		// Reached only for lists that already have durations. It plays the item at index 0,
		// because mPosition was reset above.
		if (mVideoInfo != null) {
			mUserAgent = mVideoInfo.getUser_agent();
			String url = mVideoInfo.getItems().get(mPosition).getItemPath();
			setDataSource(url);
		}
	}
	
	/**
	 * Probes each item path in native code and stores its duration divided by 1000. For example,
	 * 125400 becomes 125. Empty paths are skipped and add nothing to the total.
	 */
	private void getVideoDurationFromNative(){
		if (libLoaded) {
			int totalDuration = 0;
			List<VideoPathItem> videoPathItems = mVideoInfo.getItems();
			for (int i = 0; i < videoPathItems.size(); i++) {
				VideoPathItem videoPathItem = videoPathItems.get(i);
				if (videoPathItem != null) {
					String itemPath = videoPathItem.getItemPath();
					if (!TextUtils.isEmpty(itemPath) ) {
						int itemDuration = this.getFileDuration(itemPath);
						// Both the list entry and the local reference are updated.
						mVideoInfo.getItems().get(i).setItemDuration(itemDuration/1000);
						videoPathItem.setItemDuration(itemDuration/1000);
						totalDuration += itemDuration/1000;


					}
				}
			}
    		// A total of 0, for example when every probe failed, leaves the existing total in
    		// place.
    		if (totalDuration > 0) {
    			mVideoInfo.setDuration(totalDuration);
    		}
		}
	}

	/**
	 * Plays a single URL from the first segment index. It follows the same Idle-only rule as
	 * setDataSource.
	 */
	public void setYunPanData(String url) throws Exception {
		mPosition = 0;
		setDataSource(url);
	}

	/**
	 * 设置下一个播放数据源位置
	 */
	private void setNextDataResource() {
		// Does nothing on the last segment or when no list exists, so no player is created past
		// the end.
		if (null != mVideoInfo && mPosition < mVideoInfo.getItems().size() - 1) {
			// Each call makes a new player and overwrites the mpTemp reference.
			mpTemp = new MediaPlayer();
			mpTemp.reset();
			isTempFirstUpdate = true;
			try {
				mpTemp.setDataSource(mVideoInfo.getItems().get(mPosition + 1).getItemPath());
				// Listener choice follows isOnlyHardwareDecoding so that a new segment behaves
				// like the main player.
				if (isOnlyHardwareDecoding) {
					mpTemp.setOnPreparedListener(myOnlyOnPreparedListener);
				} else {
					mpTemp.setOnPreparedListener(myOnPreparedListener);
				}
				mpTemp.setOnCompletionListener(myOnCompletionListener);

				if (isOnlyHardwareDecoding) { // 只支持硬解
					mpTemp.setOnErrorListener(myOnlyOnErrorListener);
				} else {
					mpTemp.setOnErrorListener(myOnErrorListener);
				}
				// No surface is attached here. The surface is attached only when this player is
				// swapped in as the main one.
				mpTemp.setOnBufferingUpdateListener(myTempOnBufferingUpdateListener);
				mpTemp.setOnInfoListener(myTempOnInfoListener);
				mpTemp.setOnSeekCompleteListener(myOnSeekCompleteListener);

				// Preparation runs in the background and ends in the prepared or error listener
				// chosen above.
				mpTemp.prepareAsync();
			} catch (IllegalStateException e) {
				System.out.println("第一个异常被触发");
				// Any load failure sets isSetNextError, so the next completion reports an error
				// instead of hanging on a missing segment.
				isSetNextError = true;
			} catch (IllegalArgumentException e) {
				System.out.println("第二个异常被触发");
				isSetNextError = true;
			} catch (SecurityException e) {
				System.out.println("第三个异常被触发");
				isSetNextError = true;
			} catch (IOException e) {
				System.out.println("第四个异常被触发");
				isSetNextError = true;
			}
		}
	}

	/**
	 * Listener instances are kept in fields so the same instance can be attached to every player
	 * created later.
	 */
	private MyOnCompletionListener myOnCompletionListener = new MyOnCompletionListener();

	private MyOnPreparedListener myOnPreparedListener = new MyOnPreparedListener();
	private MyOnErrorListener myOnErrorListener = new MyOnErrorListener();

	// 当前seekTo完成
	private MyOnSeekCompleteListener myOnSeekCompleteListener = new MyOnSeekCompleteListener();

	// 视频尺寸变更
	private MyOnVideoSizeChangedListener myOnVideoSizeChangedListener = new MyOnVideoSizeChangedListener();

	// 判断是硬解还是软解
	private MyCheckHWDOnErrorListener myCheckHWDOnErrorListener = new MyCheckHWDOnErrorListener();

	// 跳转到其他片段时的准备完成监听
	private MySeekOnPreparedListener mySeekOnPreparedListener = new MySeekOnPreparedListener();

	/**
	 * Listener setters only store a reference, so replacing a listener takes effect on the next
	 * callback.
	 */
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	/**
	 * Registering a position listener also starts the 800 ms timer. Delayed seeks depend on this
	 * timer, so they run only after this has been called.
	 */
	public void setOnPositionChangeListener(OnPositionChangeListener listener) {
		mOnPositionChangeListener = listener;
		timerHandler.postDelayed(timerRunnable, 1000 * 800 / 1000);
	}

	/**
	 * Accepts only Initialized or Stopped. It wires the hardware-only listeners to the main player
	 * and starts async preparation. The state stays unchanged until a prepared listener sets it.
	 */
	@SuppressLint("NewApi")
	public void prepareAsync() throws Exception {
		// Reset before the state check, so a call that throws still marks the duration as not yet
		// computed.
		isFirstGetDuration = true;
		if (mStates != States.Initialized && mStates != States.Stopped) {
			throw new IllegalStateException();
		}

		// Clears position-report and delayed-seek tracking so nothing from an earlier source
		// carries over.
		mLastPostion = 0;
		mLastSeekPostion = 0;
		mLastSeekActionTime = 0;
		if (isOnlyHardwareDecoding) {
			if (mAOSPMediaPlayer != null) {
				mAOSPMediaPlayer.setOnPreparedListener(myOnlyOnPreparedListener);
				mAOSPMediaPlayer.setOnErrorListener(myOnlyOnErrorListener);
				mAOSPMediaPlayer.setOnCompletionListener(myOnCompletionListener);
				mAOSPMediaPlayer.setOnBufferingUpdateListener(myOnBufferingUpdateListener);
				mAOSPMediaPlayer.setOnInfoListener(myOnInfoListener);
				mAOSPMediaPlayer.setOnSeekCompleteListener(myOnSeekCompleteListener);
				mAOSPMediaPlayer.setOnVideoSizeChangedListener(myOnVideoSizeChangedListener);

				try {
					// The platform IllegalStateException is rethrown as a plain Exception with a
					// message.
					mAOSPMediaPlayer.prepareAsync();
				} catch (IllegalStateException e) {
					throw new Exception("当前播放状态不允许调用MediaPlayer对象的preparedAsync()方法");
				}
			}
		}
	}

	/**
	 * For a single-item list, reads the duration from the item parsed as M3U8. If parsing gives
	 * null, it uses the platform duration, then queues MSG_GET_TIMED.
	 */
	private void getItemVideoDuration4SeconM3u8() {
		if (mVideoInfo.getItems().size() == 1) {
			List<VideoPathItem> items = mVideoInfo.getItems();
			if (items != null) {
				VideoPathItem item = items.get(0);
				if (item != null) {
					VideoInfo tempVInfo = VideoInfo.createByM3U8(item.getItemPath(), mContext);
					// A null result means the path could not be read as M3U8, so the platform
					// player's duration is used instead.
					if (tempVInfo == null) {
						item.setItemDuration(mAOSPMediaPlayer.getDuration());
						mVideoInfo.setDuration(mAOSPMediaPlayer.getDuration());
					} else {
						item.setItemDuration(tempVInfo.getDuration());
						mVideoInfo.setDuration(tempVInfo.getDuration());
					}
				}
			}
			// onGetTime is delivered through mHandler, which also holds back the notification
			// while the duration is 0.
			mHandler.sendEmptyMessage(MSG_GET_TIMED);
		}
	}

	/**
	 * Fills in the total duration after preparation, then queues MSG_GET_TIMED.
	 */
	private void setVideoDuration() {
		if (mAOSPMediaPlayer != null) {
			// With no VideoInfo, a new one is created to hold the platform duration. After that,
			// getDuration and seekTo read it instead of mVideoDuration.
			if (mVideoInfo == null) {
				mVideoInfo = new VideoInfo();
				mVideoInfo.setDuration(mAOSPMediaPlayer.getDuration());
				mHandler.sendEmptyMessage(MSG_GET_TIMED);
			} else {
				if (mVideoInfo != null) {

					if (mVideoInfo.getItems() != null && mVideoInfo.getItems().size() == 1) {
						List<VideoPathItem> items = mVideoInfo.getItems();
						if (items != null) {
							VideoPathItem item = items.get(0);
							if (item != null) {
								// For one item, the item duration fills a missing total, and a
								// positive platform duration then replaces either value.
								if (mVideoInfo.getDuration() == 0) {
									mVideoInfo.setDuration(item.getItemDuration());
								}
								if (mAOSPMediaPlayer.getDuration() > 0) {
									mVideoInfo.setDuration(mAOSPMediaPlayer.getDuration());
								}
							}
						}
					} else { // 多个片段时沿用已有的总时长，没有时取各片段时长之和
						// For several items, a positive total is kept. Otherwise the item
						// durations are summed, so durations 300 and 200 give 500.
						if (mVideoInfo.getDuration() > 0) {
							mVideoInfo.setDuration(mVideoInfo.getDuration());
						} else if (mVideoInfo.getItems() != null) {
							mVideoInfo.setDuration(getSegmentEndTime(mVideoInfo.getItems().size() - 1));
						}
					}

					// Queued even when the total is still 0. The MSG_GET_TIMED handler then keeps
					// retrying until a duration exists.
					mHandler.sendEmptyMessage(MSG_GET_TIMED);
				}
			}
		}
	}

	/**
	 * 根据check 的硬解状态选择那种方式播放
	 * 
	 * @param checkNum
	 */
	private synchronized void check(int checkNum) {
		// Counts checks: 1 selects hardware decoding and 2 selects software. When a main player
		// exists, the counter goes up a second time, so one call takes it from 0 to 2 and the
		// callers' below-2 guard stops any further check.
		mCountNum += 1;
		switch (checkNum) {
		case 1: // 硬解
			isHardwareDecoding = true;
			break;
		case 2: // 软解
			isHardwareDecoding = false;
			break;
		}

		// With a player present, preparation finishes at once: attach the surface, compute the
		// duration once, set Prepared, notify.
		if (mAOSPMediaPlayer != null) {
			// This second increment is what closes the callers' below-2 guard after a single
			// check.
			this.mCountNum += 1;
			if (mSurfaceHolder != null) {
				mAOSPMediaPlayer.setDisplay(mSurfaceHolder);
			}
			if (isFirstGetDuration) {
				isFirstGetDuration = false;
				setVideoDuration();
			}
			mStates = States.Prepared;
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(GMediaPlayer.this);
			}
		} else if (this.mCountNum == 2) {
			// Without a main player, preparation is reported only when the counter is exactly 2
			// and the state is not Error.
			if (mStates != States.Error) {
				if (mSurfaceHolder != null) {
					setDisplay(mSurfaceHolder);
				}
				if (isFirstGetDuration) {
					isFirstGetDuration = false;
					setVideoDuration();
				}
				if (mAOSPMediaPlayer != null) {
					mAOSPMediaPlayer.reset();
				}
				mStates = States.Prepared;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(GMediaPlayer.this);
				}
			} else if (this.mCountNum == 2 && mStates != States.Error) {
				if (mSurfaceHolder != null) {
					setDisplay(mSurfaceHolder);
				}

				if (isFirstGetDuration) {
					isFirstGetDuration = false;
					setVideoDuration();
				}
				if (mAOSPMediaPlayer != null) {
					mAOSPMediaPlayer.reset();
				}
				mStates = States.Prepared;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(GMediaPlayer.this);
				}
			}
		}
	}

	/**
	 * 设置SurfaceView来显示视频
	 * 
	 * @param sh
	 */
	public void setDisplay(SurfaceHolder sh) {

		// Stored before being applied, so a player created later gets this holder when it is
		// swapped in.
		mSurfaceHolder = sh;
		// Errors from the platform setDisplay, for example with a surface that is no longer valid,
		// are ignored.
		if (mAOSPMediaPlayer != null) {
			try {
				mAOSPMediaPlayer.setDisplay(sh);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 设置视频播放时屏保持
	 * 
	 * @param screenOn
	 */
	public void setScreenOnWhilePlaying(boolean screenOn) {
		// Recomputes the keep-screen-on flag only when the value changes.
		if (mScreenOnWhilePlaying != screenOn) {
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	/**
	 * 设置视频播放时是否保持唤醒
	 * 
	 * @param awake
	 */
	@SuppressLint("Wakelock")
	private void stayAwake(boolean awake) {
		// The wake lock is acquired or released only when one exists. The awake flag is recorded
		// either way.
		if (mWakeLock != null) {
			if (awake && !mWakeLock.isHeld()) {
				mWakeLock.acquire();
			} else if (!awake && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
		// mStayAwake is set true by start and false by pause, stop, release and reset.
		mStayAwake = awake;
		updateSurfaceScreenOn();
	}

	/**
	 * 视频播放时保持屏幕
	 */
	private void updateSurfaceScreenOn() {
		// The screen stays on only while both flags are true. With screen-on enabled but playback
		// paused, it is off.
		if (mSurfaceHolder != null) {
			// Applied to the holder, so it has no effect while no surface is set.
			mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
		}
	}

	/**
	 * 获取当前视频页面的宽度
	 * 
	 * @return
	 */
	public int getVideoWidth() {
		// Every state except Error and End reads the platform value. Those two, or a missing
		// player, give 0.
		if (mStates == States.Idle || mStates == States.Initialized || mStates == States.Prepared || mStates == States.Started
				|| mStates == States.Paused || mStates == States.Stopped || mStates == States.PlaybackCompleted) {
			if (mAOSPMediaPlayer != null) {
				return mAOSPMediaPlayer.getVideoWidth();
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * 获取当前视频页面的高度
	 * 
	 * @return
	 */
	public int getVideoHeight() {
		if (mStates == States.Idle || mStates == States.Initialized || mStates == States.Prepared || mStates == States.Started
				|| mStates == States.Paused || mStates == States.Stopped || mStates == States.PlaybackCompleted) {
			if (mAOSPMediaPlayer != null) {
				return mAOSPMediaPlayer.getVideoHeight();
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * 获取当前视频是否在播放
	 * 
	 * @return
	 */
	public boolean isPlaying() {
		// A platform exception, for example from a released or null player, is reported as not
		// playing.
		if (mStates == States.Idle || mStates == States.Initialized || mStates == States.Prepared || mStates == States.Started
				|| mStates == States.Paused || mStates == States.Stopped || mStates == States.PlaybackCompleted) {
			try {
				return mAOSPMediaPlayer.isPlaying();
			} catch (Exception ex) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Swaps the prepared seek player in as the main player. It stops and releases the old one,
	 * starts the new one, attaches the surface, and seeks to the offset inside the segment. Any
	 * exception is dropped.
	 */
	private void afterMutiSeek(MediaPlayer mp) {
		if (mAOSPMediaPlayer != null) {
			try {
				// After this, mSeekMediaPlayer and mAOSPMediaPlayer point to the same object,
				// which release() checks for so the player is not released twice.
				mAOSPMediaPlayer.stop();
				mAOSPMediaPlayer.release();
				mAOSPMediaPlayer = mp;
				mAOSPMediaPlayer.start();
				setDisplay(mSurfaceHolder);
				mAOSPMediaPlayer.seekTo(mAospSeekMsec);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sets whether seekTo pauses a playing video first.
	 */
	public void setSeekToNeedPause(boolean isSeekToNeedPause) {
		this.isSeekToNeedPause = isSeekToNeedPause;
	}

	public boolean getSeekToNeedPause() {
		return isSeekToNeedPause;
	}

	/**
	 * Loads the segment at mPosition, already set to the seek target by seekTo, onto the seek
	 * player and prepares it. The reset lets the error listener call this again on the same
	 * player.
	 */
	private void setSeekNextDataSource() {
		try {
			// The player must already exist, because seekTo creates it before calling this method.
			mSeekMediaPlayer.reset();
			mSeekMediaPlayer.setDataSource(mVideoInfo.getItems().get(mPosition).getItemPath());
			mSeekMediaPlayer.setOnPreparedListener(mySeekOnPreparedListener);
			mSeekMediaPlayer.setOnErrorListener(myOnlyOnErrorListener);
			mSeekMediaPlayer.setOnCompletionListener(myOnCompletionListener);
			mSeekMediaPlayer.setOnInfoListener(mySeekOnInfoListener);
			mSeekMediaPlayer.setOnCompletionListener(myOnCompletionListener);
			mSeekMediaPlayer.setOnBufferingUpdateListener(mySeekOnBufferingUpdateListener);
			mSeekMediaPlayer.setOnSeekCompleteListener(myOnSeekCompleteListener);
			// Completion goes to mySeekOnPreparedListener, which adopts this player. Failures go
			// to the rollback below.
			mSeekMediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			onSeekNextDataSourceFailed();
		} catch (SecurityException e) {
			e.printStackTrace();
			onSeekNextDataSourceFailed();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			onSeekNextDataSourceFailed();
		} catch (IOException e) {
			e.printStackTrace();
			onSeekNextDataSourceFailed();
		}
	}

	/**
	 * Undoes a segment switch that could not start. It clears isSeekTo, drops the seek player and
	 * goes back to the segment that was playing. Playback resumes only when the state shows it was
	 * started.
	 */
	private void onSeekNextDataSourceFailed() {
		// Cleared first so getCurrentPosition goes back to reading the real player instead of the
		// seek target.
		isSeekTo = false;
		if (mSeekMediaPlayer != null) {
			mSeekMediaPlayer.release();
			mSeekMediaPlayer = null;
		}
		// 目标分段无法打开，留在原分段
		mPosition = mSeekFromPosition;
		// seekTo paused the old player, and this resumes it only in the Started state, so a paused
		// video stays paused.
		if (mStates == States.Started && mAOSPMediaPlayer != null) {
			mAOSPMediaPlayer.start();
		}
	}

	/**
	 * 设置进度
	 * 
	 * @param msec
	 * @throws Exception
	 */
	public void seekTo(int msec) throws Exception {
		// Calls in other states return without doing anything. Targets outside the video throw. A
		// target in another segment starts a background switch and returns before the switch is
		// done.
		if (mStates == States.Prepared || mStates == States.Started || mStates == States.Paused || mStates == States.PlaybackCompleted) {
			// Recorded before any pause below, so it holds the state the caller saw.
			isPreviousState = isPlaying();
			if (isSeekToNeedPause) {
				if (isPlaying()) {
					pause();
				}
			}
			// 单个视频硬解
			if (mVideoInfo == null) {
				// With no VideoInfo, the limit is mVideoDuration, which stop() sets to 0.
				if (msec > mVideoDuration) {
					throw new Exception("您传入的seekTo时间不正确，超过视频的长度！");
				} else {
					mAOSPMediaPlayer.seekTo(msec);
				}
			} else {
				// Without a list, the limit is the parsed total. A target equal to the total is
				// still allowed here.
				if (mVideoInfo.getItems() == null) {
					if (msec > mVideoInfo.getDuration()) {
						throw new Exception("您传入的seekTo时间不正确，超过视频的长度！");
					} else {
						mAOSPMediaPlayer.seekTo(msec);
					}
				} else {

					// For one segment, the target must be strictly below the total, so
					// seekTo(duration) throws.
					if (mVideoInfo.getItems().size() == 1) { // 单个片段
						if (msec >= mVideoInfo.getDuration()) {
							throw new Exception("您传入的seekTo时间不正确，超过视频的长度！");
						} else {
							mAOSPMediaPlayer.seekTo(msec);
						}
						return;
					}

					// 多个片段
					for (int i = 0; i < mVideoInfo.getItems().size(); i++) {
						// Seeking across segments needs known durations. A current segment whose
						// summed end is 0 means they have not been loaded yet.
						if (getSegmentEndTime(mPosition) == 0) {
							throw new Exception("当前仍未获取到视频时间，此方法不可调用！");
						}
						if (mVideoInfo.getItems().size() == 1) {
							if (msec >= getSegmentEndTime(mPosition)) {
								throw new Exception("您传入的seekTo时间不正确，超过视频的长度！");
							} else { // 说明在播放同一个视频
								mAOSPMediaPlayer.seekTo(msec);
								break;
							}
						} else {
							// Segment i covers getSegmentEndTime(i - 1) to getSegmentEndTime(i), with
							// both ends inclusive, and the loop breaks on the first match. For
							// durations 300 and 200, msec 300 matches segment 0 and msec 400
							// matches segment 1 at offset 100. A msec past the last segment's end
							// matches nothing, and the method returns without seeking.
							if (msec >= getSegmentEndTime(i - 1) && msec <= getSegmentEndTime(i)) {
								if (mPosition == i) { // 同一个视频
									mAOSPMediaPlayer.seekTo((msec - getSegmentEndTime(i - 1)));
									break;
								} else { // 不同的视频

									// For durations 300, 200 and 100, seeking to 550 from segment
									// 0 records 550 as the reported position, 50 as the offset,
									// and 0 as the segment to go back to, then moves the index to
									// 2.
									isSeekTo = true;
									mSeekMsec = msec;
									mAospSeekMsec = msec - getSegmentEndTime(i - 1);
									mSeekFromPosition = mPosition;
									mPosition = i;

									// The old player is paused, not released, so
									// onSeekNextDataSourceFailed can resume it if the target
									// segment cannot open.
									mAOSPMediaPlayer.pause();
									
									// A new seek player is made for each switch. afterMutiSeek
									// later adopts it as the main player.
									mSeekMediaPlayer = new MediaPlayer();
									setSeekNextDataSource();
								}
								break; // 跳出for循环
							}
						}

					}
				}
			}

		}
	}

	/**
	 * 获取当前播放位置
	 * 
	 * @return
	 */
	public int getCurrentPosition() {
		// Gives 0 outside Started, Paused and Prepared, and also when the player throws.
		int currentPostion = 0;

		if (mStates == States.Started || mStates == States.Paused || mStates == States.Prepared) {
			// During a segment switch, the seek target is reported so the progress value does not
			// jump back while the new player prepares.
			if (isSeekTo) {
				currentPostion = mSeekMsec;
			} else {
				try {
					// Adds the lengths of the earlier segments. For durations 300 and 200, playing
					// 50 into segment 1 gives 350.
					if (mPosition > 0) {
						int currentTime = getSegmentEndTime(mPosition - 1);
						currentPostion = mAOSPMediaPlayer.getCurrentPosition() + currentTime;
					} else {
						currentPostion = mAOSPMediaPlayer.getCurrentPosition();
					}
				} catch (Exception e) {
				}
			}
		}

		return currentPostion;
	}

	/**
	 * Sums item durations from index 0 through position. For durations 300, 200 and 100,
	 * getSegmentEndTime(1) is 500. Position -1 returns 0, so for the first segment getSegmentEndTime(i -
	 * 1) gives a start of 0.
	 */
	private int getSegmentEndTime(int position) {
		int currentTime = 0;
		if (position != -1 && position < mVideoInfo.getItems().size()) {
			for (int i = position; i >= 0; i--) {
				currentTime += mVideoInfo.getItems().get(i).getItemDuration();

			}
		}
		return currentTime;
	}

	/**
	 * 获取视频总时长
	 * 
	 * @return
	 */
	public int getDuration() {
		// The plain-URL value is used only while no VideoInfo exists. setVideoDuration creates one
		// after preparation.
		if (mVideoInfo == null) {
			return mVideoDuration;
		} else {
			return mVideoInfo.getDuration();
		}
	}

	/**
	 * Parses the first line of a newline-separated text as an integer. "5230\nx" gives 5230, and a
	 * non-numeric first line throws NumberFormatException.
	 */
	@SuppressWarnings("unused")
	private int getItemVideoDuration(String ffpgetinfo_p) {
		if (ffpgetinfo_p != null) {
			String split[] = ffpgetinfo_p.split("\n");
			if (split != null) {
				return Integer.parseInt(split[0]);
			}
		}

		return 0;
	}

	/*
	 * 延迟seek，由位置计时器在1秒后执行
	 */
	public void delaySeekTo(int msec) {
		// Each call replaces the target and restarts the 1000 ms wait, so only the last of several
		// quick calls is applied by the timer tick.
		mLastSeekPostion = msec;
		mLastSeekActionTime = System.currentTimeMillis();
	}

	/**
	 * Cancels every pending duration message so onGetTime is not called after this.
	 */
	public void removeGetDurationHandler() {
		mHandler.removeMessages(MSG_GET_DURATION); // 停止获取时长
		mHandler.removeMessages(MSG_GET_TIMED);
		mHandler.removeMessages(MSG_GET_SENCOND_M3U8_DURATION);
	}

	public void sendSecondM3U8DurationHandler() {
		mHandler.removeMessages(MSG_GET_SENCOND_M3U8_DURATION);
		// Replaces any pending message of this type with one due 10 ms later.
		mHandler.sendEmptyMessageDelayed(MSG_GET_SENCOND_M3U8_DURATION, 10);
	}

	public void setOnGetTimeListener(OnGetTimeListener listener) {
		mOnGetTimeListener = listener;
	}

	public interface OnGetTimeListener {
		void onGetTime();
	}

	/**
	 * 视频播放
	 */
	public void start() {
		// Also accepts Idle, where the platform call is made without any check here.
		if (mStates == States.Prepared || mStates == States.Started || mStates == States.Paused || mStates == States.PlaybackCompleted
				|| mStates == States.Idle) {
			// Starting marks the video as awake, which turns keep-screen-on on when
			// setScreenOnWhilePlaying(true) was called.
			stayAwake(true);
			// The state changes before the platform call. If that call throws, the state still
			// reads Started.
			mStates = States.Started;
			if (mAOSPMediaPlayer != null) {
				mAOSPMediaPlayer.start();
			}
		}
	}

	/**
	 * 视频停止
	 */
	public void stop() {
		// Clears the plain-URL duration, which also makes a later plain-URL seekTo throw for any
		// target above 0.
		mVideoDuration = 0;

		stayAwake(false);
		if (mAOSPMediaPlayer != null) {
			try {
				// Platform errors are ignored, and the state always becomes Stopped, which
				// prepareAsync accepts.
				mAOSPMediaPlayer.stop();
			} catch (Exception e) {
			}
		}
		mStates = States.Stopped;
	}

	public boolean isPause() {
		return mStates == States.Paused;
	}

	/**
	 * 暂停播放视频
	 */
	public void pause() {
		// Prepared is not accepted, so calling pause before the first start does nothing.
		if (mStates == States.Started || mStates == States.Paused || mStates == States.PlaybackCompleted) {
			stayAwake(false);
			if (mAOSPMediaPlayer != null) {
				try {
					if (mAOSPMediaPlayer != null) {
						mAOSPMediaPlayer.pause();
					}
				} catch (IllegalStateException e) {
				} catch (Exception e) {
				}
			}
			// The state is set to Paused even when the platform pause threw.
			mStates = States.Paused;
		}
	}

	/**
	 * 释放播放
	 *
	 */
	public void release() {
		// Releases every player and stops the position timer. The End state makes later
		// setDataSource, prepareAsync and reset calls throw IllegalStateException.
		stayAwake(false);

		// Cleared so no later code sets a display on a surface the caller may be destroying.
		mSurfaceHolder = null;
		// 预加载和跳转用的播放器一并释放
		if (mpTemp != null && mpTemp != mAOSPMediaPlayer) {
			// A next-segment or seek player that was already swapped in is the same object as the
			// main player, so it is released only once, in the block below.
			try {
				mpTemp.release();
			} catch (Exception e) {
			}
		}
		if (mSeekMediaPlayer != null && mSeekMediaPlayer != mAOSPMediaPlayer) {
			try {
				mSeekMediaPlayer.release();
			} catch (Exception e) {
			}
		}
		if (mAOSPMediaPlayer != null) {
			try {
				mAOSPMediaPlayer.reset();
				mAOSPMediaPlayer.release();
			} catch (Exception e) {
			}
		}
		// Set to null even if release threw, so state checks and null checks elsewhere treat the
		// player as gone.
		mAOSPMediaPlayer = null;
		// Stops the position ticks, which also stops any delayed seek from running.
		timerHandler.removeCallbacks(timerRunnable);
		mStates = States.End;

	}

	/**
	 * 播放重置
	 *
	 */
	public void reset() {

		// Every state except End is accepted. It goes back to Idle so a new source can be set, and
		// the segment list and index are left as they were.
		if (mStates == States.Idle || mStates == States.Initialized || mStates == States.Prepared || mStates == States.Started || mStates == States.Paused || mStates == States.Stopped || mStates == States.PlaybackCompleted
				|| mStates == States.Error) {
			stayAwake(false);
			if (mAOSPMediaPlayer != null) {
				mAOSPMediaPlayer.reset();
			}
			// Only the main player is reset. Any next-segment or seek player is left as it is.
			mStates = States.Idle;
		} else {
			throw new IllegalStateException();
		}

	}

	/**
	 * 播放错误
	 * @param listener
	 */
	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	/**
	 * 播放信息
	 * @param listener
	 */
	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	/**
	 * Returns the given name unchanged.
	 */
	public String getParameterString(String name) {

		return name;
	}

	public void setOnVideoShotListener(OnVideoShotListener listener) {
		mOnVideoShotListener = listener;
	}

	public void setOnReadPacketErrorListener(OnReadPacketErrorListener listener) {
		mOnReadPacketErrorListener = listener;
	}
	
	/**
	 * Declared native. getVideoDurationFromNative calls it only while libLoaded is true and treats
	 * the result as milliseconds.
	 */
	private native int getFileDuration(String filePath);

}
