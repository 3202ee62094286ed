/*
 * Presents one MediaPlayer-style API over two decoders, the platform MediaPlayer (hardware) and
 * GKMediaPlayer (native software), and tracks the public lifecycle in its own States value.
 * setDataSource, called directly or through setQHJson for segmented sources, hands the source to
 * one or both players. prepareAsync prepares them together, and check() collects each decoder's
 * outcome, picks one (hardware when both succeed) and notifies the client. For segmented sources,
 * mPosition indexes the playing segment, spare players are prepared for the next or a sought
 * segment, and getSegmentEndTime converts whole-video time into segment offsets. Calls run
 * setDataSource from Idle, prepareAsync, start, pause or seekTo, then stop, reset or release.
 */
package gg.gk.java.android.gkmediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.view.SurfaceHolder;

import com.belvodex.tvbox.d.ChipPlatform;
import com.belvodex.tvbox.system.Application;
import com.belvodex.tvbox.utils.LogUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GMediaPlayer {
	/**
	 * Static and public, so it is shared by every instance and open to other classes; it maps ABI
	 * names to native library file names, plus one extra entry under the key "test".
	 */
	public static Map<String, String> abi_urlMap = new HashMap<String, String>();
	static {
		abi_urlMap.put("armeabi", "libffmpeg_armeabi.so");
		abi_urlMap.put("armeabi-v7a", "libffmpeg_armeabi-v7a.so");
		abi_urlMap.put("test", "http://10.18.137.236/rose.flv");
	}
	/**
	 * Sent as the "user-agent" parameter to each GKMediaPlayer this class sets up, with null sent
	 * as an empty string; setQHJson fills it from the JSON, and setParameter overwrites it.
	 */
	String mUserAgent;
	/**
	 * Platform player opened on the target segment when a hardware seek crosses into another
	 * segment; afterMutiSeek later makes it the main player.
	 */
	MediaPlayer mSeekMediaPlayer;
	/**
	 * Software counterpart of mSeekMediaPlayer, created in seekTo when the target segment is
	 * neither the current one nor the next one.
	 */
	private GKMediaPlayer mpSeekGkPlayer;
	GKMediaPlayer mGkMediaPlayer;
	/**
	 * Software player for segment mPosition + 1, prepared ahead by setNextDataResource; seekTo
	 * adopts it as the main software player when the target time falls in that next segment.
	 */
	GKMediaPlayer mpGKTemp;
	MediaPlayer mAOSPMediaPlayer;
	/**
	 * Hardware player for segment mPosition + 1, prepared ahead by setNextDataResource.
	 */
	MediaPlayer mpTemp;
	public String chipName = "";// 芯片平台
	/**
	 * Index into mVideoItem's segment list of the segment now playing; it stays 0 for a plain
	 * single-source path.
	 */
	int mPosition = 0;
	SurfaceHolder mSurfaceHolder;
	VideoItem mVideoItem;
	/**
	 * Set when setting up mpTemp throws, which leaves mpTemp created but not preparing.
	 */
	boolean isSetNextError = false;

	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that constructs
	 * this object.
	 */
	Handler timerHandler = new Handler();
	/**
	 * setOnPositionChangeListener schedules this runnable 800 ms later, and release() removes any
	 * pending post.
	 */
	Runnable timerRunnable = new TimerRunnable(this);
	/**
	 * 使用硬件解码成功
	 */
	public int hardTrueNum = 1;
	/**
	 * 使用硬件解码失败
	 */
	public int hardFalseNum = 2;
	/**
	 * 使用软件解码成功
	 */
	public int softTrueNum = 3;
	/**
	 * 使用软件解码失败
	 */
	public int softFalseNum = 4;
	/**
	 * Counts decoder outcomes passed to check() since the last setDataSource; the value 2 means
	 * both decoders have answered, and check() adds an extra count when one player is missing so a
	 * single outcome also reaches 2.
	 */
	int mCountNum = 0;
	/**
	 * 只硬解时AOSP Player的prepared监听
	 */
	private MyOnlyOnPreparedListener myOnlyOnPreparedListener = new MyOnlyOnPreparedListener(
			this);
	/**
	 * AOSP Player的出错监听（只硬解及seek到其他分段时使用）
	 */
	private MyOnlyOnErrorListener myOnlyOnErrorListener = new MyOnlyOnErrorListener(
			this);
	/**
	 * Shared by the main software player and by mpGKTemp, so info events from both arrive at the
	 * same handler.
	 */
	private MyGkOnInfoListener myGkOnInfoListener = new MyGkOnInfoListener(this);

	private MyOnlyGkOnPreparedListener myOnlyGkOnPreparedListener = new MyOnlyGkOnPreparedListener(
			this);
	private MyOnlyGkOnErrorListener myOnlyGkOnErrorListener = new MyOnlyGkOnErrorListener(
			this);
	// AOSP在seek到不同视频时，设置seek视频的缓冲监听
	private MySeekOnBufferingUpdateListener mySeekOnBufferingUpdateListener = new MySeekOnBufferingUpdateListener(
			this);
	// AOSP播放下一个视频的缓冲监听
	private MyTempOnBufferingUpdateListener myTempOnBufferingUpdateListener = new MyTempOnBufferingUpdateListener(
			this);
	// 基于AOSPPlayer播放的缓冲监听
	private MyOnBufferingUpdateListener myOnBufferingUpdateListener = new MyOnBufferingUpdateListener(
			this);

	// aosp播放video的info
	private MyOnInfoListener myOnInfoListener = new MyOnInfoListener(this);
	// aosp播放temp video的info
	private MyTempOnInfoListener myTempOnInfoListener = new MyTempOnInfoListener(
			this);
	// aosp在seek到不同视频时,设置seek video的info
	private MySeekOnInfoListener mySeekOnInfoListener = new MySeekOnInfoListener(
			this);
	/**
	 * Reset to true each time setNextDataResource builds a new mpTemp.
	 */
	private boolean isTempFirstUpdate = true;
	private MyGKOnCompletionListener myGKOnCompletionListener = new MyGKOnCompletionListener(
			this);
	/**
	 * FFMPEG Player prepared
	 */
	private MyGkOnPreparedListener myGkOnPreparedListener = new MyGkOnPreparedListener(
			this);
	/**
	 * FFMPEG Player 出错
	 */
	private MyGkOnErrorListener myGkOnErrorListener = new MyGkOnErrorListener(
			this);
	private MyGkOnBufferingUpdateListener myGkOnBufferingUpdateListener = new MyGkOnBufferingUpdateListener(
			this);
	private MyGkTempOnBufferingUpdateListener myGkTempOnBufferingUpdateListener = new MyGkTempOnBufferingUpdateListener(
			this);

	// ffmpeg在seek到不同视频时，设置seek视频的缓冲监听
	private MyGkSeekOnBufferingUpdateListener myGkSeekOnBufferingUpdateListener = new MyGkSeekOnBufferingUpdateListener(
			this);
	/**
	 * SEEK
	 */
	private MyGkOnSeekCompleteListener myGkOnSeekCompleteListener = new MyGkOnSeekCompleteListener(
			this);
	/**
	 * These flags are set back to true whenever the matching player is (re)created or a new source
	 * is set, so each player's first buffering report can be told apart from later ones.
	 */
	private boolean isFirstUpdate = true;
	boolean isGKFirstUpdate = true;
	boolean isGKTempFirstUpdate = true;
	boolean isGKSeekFirstUpdate = true;

	/**
	 * Download statistics; getCurrentDLSpeed exposes mDownloadSpeed only while software decoding
	 * is active.
	 */
	long mDownloadTime = 0;
	int mDownloadPercent = 0;
	int mDownloadSpeed = 0;
	int mVideoDuration = 0;// 视频时长，只适合单一视频的播放
	/**
	 * Selects the active decoder for every playback call (start, pause, seekTo, position and size
	 * queries); check() sets it from the decoders' outcomes.
	 */
	public boolean isHardwareDecoding = true;
	/**
	 * Outcome of the software decoder as reported to check(); it starts true and is set false by
	 * outcome code 4.
	 */
	public boolean isSoftwareDecoding = true;
	// 优先软解
	private boolean isFirstSoftwareDecoding = true;
	// 只软解
	boolean isOnlySoftwareDecoding = false;
	// 只硬解
	boolean isOnlyHardwareDecoding = false;
	/**
	 * The AOSP completion, prepared, error and seek listeners are attached to the main platform
	 * player as well as to mpTemp and mSeekMediaPlayer, so those callbacks come from whichever
	 * platform player is running.
	 */
	private MyOnCompletionListener myOnCompletionListener = new MyOnCompletionListener(
			this);
	private MyOnPreparedListener myOnPreparedListener = new MyOnPreparedListener(
			this);
	MyOnErrorListener myOnErrorListener = new MyOnErrorListener(this);
	private MyOnSeekCompleteListener myOnSeekCompleteListener = new MyOnSeekCompleteListener(
			this);
	// 检测硬解时的出错监听
	private MyCheckHWDOnErrorListener myCheckHWDOnErrorListener = new MyCheckHWDOnErrorListener(
			this);

	/**
	 * Defaults to true.
	 */
	boolean isCheckHardwareDecoding = true;
	// AOSP在seek到不同视频时的prepared监听
	private MySeekOnPreparedListener mySeekOnPreparedListener = new MySeekOnPreparedListener(
			this);

	/**
	 * Audio command codes and an error state code defined alongside the player constants.
	 */
	private static final int MEDIA_AUDIO_FLUSH = 1003;
	private static final int MEDIA_AUDIO_PAUSE = 1000;
	private static final int MEDIA_AUDIO_PLAY = 1002;
	private static final int MEDIA_AUDIO_STOP = 1001;
	private static final int MEDIA_STATE_ERROR = 300;
	private static final String TAG = "GKMediaPlayer";
	private String videoPath;
	/**
	 * The screen is kept on only while both this flag and mStayAwake are true; see
	 * updateSurfaceScreenOn.
	 */
	private boolean mScreenOnWhilePlaying;
	private boolean mStayAwake;
	/**
	 * Stays null until setWakeMode is called, so stayAwake only changes the screen flag before
	 * then.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * Public lifecycle state, modelled on the platform MediaPlayer states; every public method
	 * checks it before acting and updates it afterwards.
	 */
	States mStates = States.Idle;

	private Context mContext;

	public String getChipName() {
		return chipName;
	}

	public void setChipName(String chipName) {
		this.chipName = chipName;
	}

	/**
	 * Applies only to the software player, so this does nothing when the native library failed to
	 * load in the constructor.
	 */
	public void setFastPlayMode(boolean isFastPlayMode) {
		if (mGkMediaPlayer != null)
			mGkMediaPlayer.setFastPlayMode(isFastPlayMode);
	}

	/**
	 * Reports false when no software player exists.
	 */
	public boolean getFastPlayMode() {
		if (mGkMediaPlayer != null)
			return mGkMediaPlayer.getFastPlayMode();
		return false;
	}

	/**
	 * Sets a static value on GKMediaPlayer, so it affects every software player in the process,
	 * not only this instance.
	 */
	public void setSurfaceImageFormat(int imageFormat) {
		GKMediaPlayer.setSurfaceImageFormat(imageFormat);
	}

	public int getSurfaceImageFormat() {
		return GKMediaPlayer.mSurfaceImageFormat;
	}

	public boolean isHardwareDecoding() {
		return isHardwareDecoding;
	}

	/**
	 * The software player exists only if GKMediaPlayer.loadLibrary succeeds, so mGkMediaPlayer can
	 * stay null for the whole life of the object; the platform player is always created.
	 */
	public GMediaPlayer(Context cx) {
		if (GKMediaPlayer.loadLibrary(cx)) {
			mGkMediaPlayer = new GKMediaPlayer();
			mGkMediaPlayer.reset();
		}
		mContext = cx;
		mAOSPMediaPlayer = new MediaPlayer();
		mAOSPMediaPlayer.reset();
	}

	/**
	 * Compares the running SDK level with the Jelly Bean constant; the other version helpers below
	 * work the same way.
	 */
	static boolean isJellyBeanOrLater() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
	}

	private static boolean isHoneycombOrLater() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
	}
	private static boolean isICSOrLater() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	private static boolean isGingerbreadOrLater() {
		return false;
	}
	private static boolean isFroyoOrLater() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO;
	}

	/**
	 * The first-update flag and mCountNum are cleared before the Idle check, so they are reset
	 * even when the call then throws IllegalStateException.
	 */
	public void setDataSource(String path) throws Exception {
		isGKFirstUpdate = true;
		videoPath = path;
		mCountNum = 0;
		if (mStates != States.Idle) {
			throw new IllegalStateException();
		}
		// 只硬解时只给AOSP播放器设置数据源
		if (isOnlyHardwareDecoding){
			try {
				if (mAOSPMediaPlayer != null) {
					LogUtil.info("硬解setDataSource", path);
					mAOSPMediaPlayer.setDataSource(path);
				}
				mStates = States.Initialized;
				LogUtil.debug("mStates", "setDataSource---->" + mStates);
			} catch (IllegalArgumentException e1) {
				throw new Exception("传递的参数不合法");
			} catch (SecurityException e1) {
				throw new Exception("无法定位登录");
			} catch (IllegalStateException e1) {
				throw new Exception("当前播放状态不可以调用setDataSource方法");
			} catch (IOException e) {
				mStates = States.Error;
				LogUtil.debug("mStates", "setDataSource---->" + mStates);
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(this, 0, 0);
				}
				return;
			}
			return;
		}
		try {
			// In software-only mode the platform player gets no source at all, so it stays in its
			// reset state.
			if (isOnlySoftwareDecoding) {
				if (mGkMediaPlayer != null) {
					mGkMediaPlayer.setDataSource(path);
					if (mUserAgent != null) {
						mGkMediaPlayer.setParameter("user-agent", mUserAgent);
					} else {
						mGkMediaPlayer.setParameter("user-agent", "");
					}
				}
			} else {
				if (mGkMediaPlayer != null) {
					mGkMediaPlayer.setDataSource(path);
					if (mUserAgent != null) {
						mGkMediaPlayer.setParameter("user-agent", mUserAgent);
					} else {
						mGkMediaPlayer.setParameter("user-agent", "");
					}
				}
				if (mAOSPMediaPlayer != null) {
					mAOSPMediaPlayer.setDataSource(path);
				}
			}
			mStates = States.Initialized;
			LogUtil.debug("mStates", "setDataSource---->" + mStates);
		} catch (IllegalArgumentException e1) {
			throw new Exception("传递的参数不合法");
		} catch (SecurityException e1) {
			throw new Exception("无法定位登录");
		} catch (IllegalStateException e1) {
			throw new Exception("当前播放状态不可以调用setDataSource方法");
		} catch (IOException e) {
			mStates = States.Initialized;
			LogUtil.debug("mStates", "setDataSource---->" + mStates);
			mAOSPMediaPlayer = null;
		}
	}

	/**
	 * 设置当前播放的分段序号
	 * 
	 */
	public void setPosition(int position) {
		// Only stores the index; it does not reload any player.
		mPosition = position;
	}

	/**
	 * 解析json格式的视频数据并设置数据源
	 * 
	 */
	public void setQHJson(String jsonStr) throws Exception {
		mPosition = 0;
		try {
			mVideoItem = VideoItem.create(jsonStr);
			// Segments without durations are first measured one by one through the native engine
			// on the calling thread, so this step blocks for as long as all segments take.
			if (mVideoItem != null && mVideoItem.isNoDurationVideos()) {
				// 无时长的视频，需要分别获取各分段的时长
				long leasttime = System.currentTimeMillis();
				getItemDuration();
				LogUtil.info("获取分段花费时长="
						+ (System.currentTimeMillis() - leasttime) / 1000 + "秒");
				List<VideoPathItem> items = mVideoItem.getItems();
				// On the chip platforms handled below, the whole segment list is replaced by one
				// item that points at a generated playlist, so afterwards mVideoItem has exactly
				// one segment; on any other chip no data source is set in this branch.
				if ("quanzhi".equals(ChipPlatform.getChip())) {
					LogUtil.info("create", "全志方案");
					// 需要创建一个播放列表文件
					String tmpPath = MediaUtil.createPlayList4QuanZhi(items,
							"http://", ".list");
					VideoPathItem videoPathItem = new VideoPathItem();
					videoPathItem.setItemPath(tmpPath);
					List<VideoPathItem> newItems = new ArrayList<VideoPathItem>();
					newItems.add(videoPathItem);
					mVideoItem.setItems(newItems);
					setDataSource(tmpPath);
				} else if ("amlogic".equals(ChipPlatform.getChip())) {
					LogUtil.info("create", "amlogic方案");
					// amlogic平台创建m3u8并通过本地httpserver播放
					String content = MediaUtil
							.createPlayListWithDurations4AmSLogic(items);
					String cacheDir = Application
							.getInstance().getApplicationContext()
							.getCacheDir().getAbsolutePath();
					String logfile = cacheDir + "/tmpfile.m3u8";
					// 写入文件
					try {
						BufferedWriter bw = new BufferedWriter(new FileWriter(
								logfile));
						bw.write(content);
						bw.flush();
						bw.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 获取本地httpserver的端口
					int port = HttpServer.getInstance().getLocalPort();

					String tmpPath = "http://127.0.0.1:" + port
							+ "/?fileStream=" + logfile;
					VideoPathItem videoPathItem = new VideoPathItem();
					videoPathItem.setItemPath(tmpPath);
					List<VideoPathItem> newItems = new ArrayList<VideoPathItem>();
					newItems.add(videoPathItem);
					mVideoItem.setItems(newItems);
					setDataSource(tmpPath);
				} else if ("rockchip".equals(ChipPlatform.getChip())
						|| "hisi".equals(ChipPlatform.getChip())) {
					LogUtil.info("create", "瑞芯微或海斯方案");
					// rockchip/hisi平台创建m3u8并通过本地httpserver播放
					String content = MediaUtil
							.createPlayListWithDurations4Rockchip(items);
					String cacheDir = Application
							.getInstance().getApplicationContext()
							.getCacheDir().getAbsolutePath();
					String logfile = cacheDir + "/tmpfile.m3u8";
					// 写入文件
					try {
						BufferedWriter bw = new BufferedWriter(new FileWriter(
								logfile));
						bw.write(content);
						bw.flush();
						bw.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 获取本地httpserver的端口
					int port = HttpServer.getInstance().getLocalPort();

					String tmpPath = "http://127.0.0.1:" + port
							+ "/?fileStream=" + logfile;
					VideoPathItem videoPathItem = new VideoPathItem();
					videoPathItem.setItemPath(tmpPath);
					List<VideoPathItem> newItems = new ArrayList<VideoPathItem>();
					newItems.add(videoPathItem);
					mVideoItem.setItems(newItems);
					setDataSource(tmpPath);
				}
			} else {
				if (mVideoItem != null) {
					mUserAgent = mVideoItem.getUser_agent();
					setDataSource(mVideoItem.getItems().get(mPosition).getItemPath());
				}
			}
		} catch (Exception e) {
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(this, 0, 0);
			}
			throw new Exception("json的数据格式不正确");
		}
	}

	/**
	 * Reads mUserAgent as it stands and sets it to an empty string if it is null; the JSON's own
	 * user agent is not applied first in this branch.
	 */
	private void getItemDuration() {

		List<VideoPathItem> items = mVideoItem.getItems();
		int serialScrollDuration = 0;
		for (int i = 0; i < items.size(); i++) {
			VideoPathItem curItem = items.get(i);
			if (curItem != null) {
				String url = curItem.getItemPath();

				if (null != url) {
					if (mUserAgent == null)
						mUserAgent = "";
					// A segment whose info comes back null keeps its old duration and adds nothing
					// to the total; for example, answers of 60000, null and 30000 give a total of
					// 90000.
					String vInfo = getVideoInfo(url, mUserAgent);
					if (vInfo != null) {
						// A first line that is not a number makes parseInt throw, which
						// setQHJson's catch reports as a JSON format error.
						int duration = getItemVideoDuration(vInfo);
						mVideoItem.getItems().get(i).setItemDuration(duration);
						curItem.setItemDuration(duration);
						serialScrollDuration += duration;
					}
				}
			}
		}
		// The total is written only when it is positive, so a server-supplied total survives when
		// no segment could be measured.
		if (serialScrollDuration > 0) {
			mVideoItem.setDuration(serialScrollDuration);
		}
		LogUtil.debug("GMediaPlayer", "利用软解获取视频总时长为：" + serialScrollDuration);

	}

	/**
	 * 通过云盘播放,设置数据源
	 * 
	 */
	public void setYunPanData(String path) throws Exception {
		// Clearing mVideoItem sends getDuration, seekTo and getCurrentPosition down their
		// single-video paths, which use mVideoDuration.
		mPosition = 0;
		mVideoItem = null;
		setDataSource(path);
	}

	/**
	 * 设置下一个播放源
	 */
	final void setNextDataResource() {
		// Runs only when a later segment exists: with 3 segments and mPosition 1 it prepares
		// segment 2, and with mPosition 2 it does nothing.
		if (mVideoItem != null && mPosition < mVideoItem.getItems().size() - 1) {
			LogUtil.debug(
					"setNextDataResource()",
					"DataSource:"
							+ mVideoItem.getItems().get(mPosition + 1)
									.getItemPath() + "结束");
			// The spare player uses the same decoder type as the current choice, so after a
			// hardware choice the next segment is prepared on a platform player and otherwise on a
			// software one.
			if (isHardwareDecoding()) {
				mpTemp = new MediaPlayer();
				mpTemp.reset();
				isTempFirstUpdate = true;
				try {
					mpTemp.setDataSource(mVideoItem.getItems()
							.get(mPosition + 1).getItemPath());
					if (isOnlyHardwareDecoding) {
						mpTemp.setOnPreparedListener(myOnlyOnPreparedListener);
					}else{
						mpTemp.setOnPreparedListener(myOnPreparedListener);
					}
					mpTemp.setOnCompletionListener(myOnCompletionListener);
					if (isOnlyHardwareDecoding) {
						mpTemp.setOnErrorListener(myOnlyOnErrorListener);
					} else {
						mpTemp.setOnErrorListener(myOnErrorListener);
					}
					// The spare player gets its own buffering and info listeners, so its events
					// can be told apart from the current player's.
					mpTemp.setOnBufferingUpdateListener(myTempOnBufferingUpdateListener);
					mpTemp.setOnInfoListener(myTempOnInfoListener);
					mpTemp.setOnSeekCompleteListener(myOnSeekCompleteListener);
					mpTemp.prepareAsync();
				} catch (IllegalStateException e) {
					System.out.println("第一个异常被触发");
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
			} else {
				// Unlike the hardware branch, this branch has no catch, so failures from the
				// native player propagate to the caller.
				mpGKTemp = new GKMediaPlayer();
				isGKTempFirstUpdate = true;
				mpGKTemp.setDataSource(mVideoItem.getItems()
						.get(mPosition + 1).getItemPath());
				if (mUserAgent != null) {
					mpGKTemp.setParameter("user-agent", mUserAgent);
				}else{
					mpGKTemp.setParameter("user-agent", "");
				}
				if (isOnlySoftwareDecoding) {
					mpGKTemp.setOnPreparedListener(myOnlyGkOnPreparedListener);
				} else {
					mpGKTemp.setOnPreparedListener(myGkOnPreparedListener);
				}
				mpGKTemp.setOnCompletionListener(myGKOnCompletionListener);
				mpGKTemp.setOnErrorListener(myGkOnErrorListener);
				mpGKTemp.setOnBufferingUpdateListener(myGkTempOnBufferingUpdateListener);
				mpGKTemp.setOnSeekCompleteListener(myGkOnSeekCompleteListener);
				mpGKTemp.setOnInfoListener(myGkOnInfoListener);
				mpGKTemp.prepareAsync();
			}

		}
	}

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

	public void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	public void setOnPositionChangeListener(OnPositionChangeListener listener) {
		mOnPositionChangeListener = listener;
		// Each call posts the position timer again after 800 ms, whether or not a listener was set
		// before.
		timerHandler.postDelayed(timerRunnable, 800);
	}

	/**
	 * Allowed only from Initialized or Stopped; the first-duration flag and the delayed-seek
	 * bookkeeping are reset so the new preparation starts fresh.
	 */
	public void prepareAsync() throws Exception {
		isFirstGetDuration = true;
		LogUtil.debug("mStates", "prepareAsync()---->" + mStates);
		if (mStates != States.Initialized && mStates != States.Stopped) {
			throw new IllegalStateException();
		}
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
				try {
					mAOSPMediaPlayer.prepareAsync();
				} catch (IllegalStateException e1) {
					throw new Exception("当前播放状态不允许调用MediaPlayer对象的preparedAsync()方法");
				}
			}
			return;
		}

		if (isOnlySoftwareDecoding) {
			if (mGkMediaPlayer != null) {
				mGkMediaPlayer.setOnPreparedListener(myOnlyGkOnPreparedListener);
				mGkMediaPlayer.setOnErrorListener(myOnlyGkOnErrorListener);
				mGkMediaPlayer.setOnCompletionListener(myGKOnCompletionListener);
				// ffmpeg播放video的buffering info
				mGkMediaPlayer.setOnBufferingUpdateListener(myGkOnBufferingUpdateListener);
				mGkMediaPlayer.setOnSeekCompleteListener(myGkOnSeekCompleteListener);
				mGkMediaPlayer.setOnInfoListener(myGkOnInfoListener);
				mGkMediaPlayer.prepareAsync();

			}
			return;
		} else {
			// In dual mode the platform player is prepared first and the software player right
			// after; both run at once and report their outcome through their listeners, so check()
			// can see them in either order.
			if (mAOSPMediaPlayer != null) {
				mAOSPMediaPlayer.setOnPreparedListener(myOnPreparedListener);
				mAOSPMediaPlayer.setOnErrorListener(myOnErrorListener);
				mAOSPMediaPlayer.setOnCompletionListener(myOnCompletionListener);
				mAOSPMediaPlayer.setOnBufferingUpdateListener(myOnBufferingUpdateListener);
				mAOSPMediaPlayer.setOnInfoListener(myOnInfoListener);
				mAOSPMediaPlayer.setOnSeekCompleteListener(myOnSeekCompleteListener);

				try {
					mAOSPMediaPlayer.prepareAsync();
				} catch (IllegalStateException e1) {
					throw new Exception("当前播放状态不允许调用MediaPlayer对象的preparedAsync()方法");
				}
			}
			if (mGkMediaPlayer != null) {
				mGkMediaPlayer.setOnPreparedListener(myGkOnPreparedListener);
				mGkMediaPlayer.setOnErrorListener(myGkOnErrorListener);
				mGkMediaPlayer.setOnCompletionListener(myGKOnCompletionListener);
				// ffmpeg播放video的buffering info
				mGkMediaPlayer.setOnBufferingUpdateListener(myGkOnBufferingUpdateListener);
				mGkMediaPlayer.setOnSeekCompleteListener(myGkOnSeekCompleteListener);
				mGkMediaPlayer.setOnInfoListener(myGkOnInfoListener);
				// Unlike the platform call above, the software prepareAsync is not wrapped in a
				// try block.
				mGkMediaPlayer.prepareAsync();
			}
		}
	}

	public int getCurrentDLSpeed() {
		// Hardware decoding reports no download speed, so this returns 0 in that mode.
		return isHardwareDecoding() ? 0 : mDownloadSpeed;
	}

	/**
	 * Does something only when the video has exactly one segment: the segment's playlist is parsed
	 * by VideoItem.createByM3U8, and if that gives null the duration falls back to the platform
	 * player's getDuration; MSG_GET_TIMED is then posted in either case.
	 */
	final void getItemVideoDuration4SeconM3u8() {
		if (mVideoItem.getItems().size() == 1) {

			LogUtil.debug("getItemVideoDuration4SeconM3u8()-----", "视频数为: 1");
			List<VideoPathItem> items = mVideoItem.getItems();
			if (items != null) {
				VideoPathItem curItem = items.get(0);
				if (curItem != null) {
					LogUtil.info("videoPathItem.getItemPath()="
							+ curItem.getItemPath());
					VideoItem tVideoItem = VideoItem.createByM3U8(
							curItem.getItemPath(), mContext);
					if (tVideoItem == null) {
						curItem.setItemDuration(mAOSPMediaPlayer.getDuration());
						mVideoItem.setDuration(mAOSPMediaPlayer.getDuration());
					} else {
						LogUtil.debug("getItemVideoDuration4SeconM3u8()-----",
								"" + tVideoItem.getDuration());
						curItem.setItemDuration(tVideoItem.getDuration());
						mVideoItem.setDuration(tVideoItem.getDuration());
					}
				}
			}
			mHandler.sendEmptyMessage(MSG_GET_TIMED);
		}
	}

	/**
	 * Resolves the duration in one of four ways: from the active player when there is no
	 * VideoItem, from the active player for a single segment, by keeping a positive server total,
	 * or else by measuring on a background DurationRunnable thread. The first three post
	 * MSG_GET_TIMED at once.
	 */
	final void getItemVideoDurationFromNative() {
		if (mVideoItem == null) {
			if (isHardwareDecoding()) {
				mVideoDuration = mAOSPMediaPlayer.getDuration();
			} else {
				mVideoDuration = mGkMediaPlayer.getDuration();
			}

			mHandler.sendEmptyMessage(MSG_GET_TIMED);
		} else if(mVideoItem.getItems().size() == 1){
			LogUtil.debug("getItemVideoDurationFromNative()-----", "视频数为: 1");
			List<VideoPathItem> items = mVideoItem.getItems();
			if (items != null) {
				VideoPathItem curItem = items.get(0);
				if (curItem != null) {
					if (isHardwareDecoding()) {
						curItem.setItemDuration(mAOSPMediaPlayer.getDuration());
						mVideoItem.setDuration(mAOSPMediaPlayer.getDuration());
					} else {
						curItem.setItemDuration(mGkMediaPlayer.getDuration());
						mVideoItem.setDuration(mGkMediaPlayer.getDuration());
					}
				}
			}
			mHandler.sendEmptyMessage(MSG_GET_TIMED);
		}else if (mVideoItem != null && mVideoItem.getDuration() > 0) {
			int duration = mVideoItem.getDuration();
			LogUtil.debug("GMediaPlayer", "服务器返回时长： " + duration);
			mVideoItem.setDuration(duration);
			mHandler.sendEmptyMessage(MSG_GET_TIMED);
		} else {
			Thread thread = new Thread(new DurationRunnable(this));
			thread.start();
		}

	}

	/**
	 * The only-software and only-hardware flags are independent; setDataSource and prepareAsync
	 * test only-hardware first, so it takes priority when both are true.
	 */
	public void setOnlySoftwareDecoding(boolean aIsOnlySoftwareDecoding) {
		isOnlySoftwareDecoding = aIsOnlySoftwareDecoding;
	}

	public void setOnlyHardwareDecoding(boolean aIsOnlyHardwareDecoding) {
		isOnlyHardwareDecoding = aIsOnlyHardwareDecoding;
	}

	/**
	 * 设置是否软解优先
	 */
	public void setSwDecFirst(boolean aFirstSoftwareDecoding) {
		isFirstSoftwareDecoding = aFirstSoftwareDecoding;
	}

	/**
	 * 获取是否软解优先
	 */
	public boolean getSwDecFirst() {
		return isFirstSoftwareDecoding;
	}

	/**
	 * The codes 1 to 4 match hardTrueNum, hardFalseNum, softTrueNum and softFalseNum; synchronized
	 * keeps the counter and flags consistent when outcomes arrive from both players.
	 */
	final synchronized void check(int playerState) {
		// 如果countnum为2时，表示都已经初始化完成了
		mCountNum++;
		switch (playerState) {
		case 1:// 硬解已经准备完成
			isHardwareDecoding = true;
			break;
		case 2:// 硬解失败，需要回退到软解
			isHardwareDecoding = false;
			break;
		case 3:// 软解准备完成
			isSoftwareDecoding = true;
			break;
		case 4:// 软解解码失败
			isSoftwareDecoding = false;
			break;
		}
		// A missing platform player means only the software outcome matters: the extra increment
		// brings mCountNum to 2, so setDisplay in dual mode binds the surface to the right player
		// afterwards.
		if (mAOSPMediaPlayer == null) {
			mCountNum++;
			if (isSoftwareDecoding) {
				if (mSurfaceHolder != null) {
					mGkMediaPlayer.setDisplay(mSurfaceHolder);
				}
				mStates = States.Prepared;
				isHardwareDecoding = false;
				if (isFirstGetDuration) {
					isFirstGetDuration = false;
					getItemVideoDurationFromNative();
				}
				LogUtil.debug("mStates", "check()-----" + mStates);
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(this);
				}
			} else {
				mStates = States.Error;
				LogUtil.debug("mStates", "check()-----" + mStates);
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(this, 0, 0);
				}
			}
			return;
		}

		if (mGkMediaPlayer == null) {
			mCountNum++;
			if (isHardwareDecoding) {
				if (mSurfaceHolder != null) {
					mAOSPMediaPlayer.setDisplay(mSurfaceHolder);
				}
				if (isFirstGetDuration) {
					isFirstGetDuration = false;
					getItemVideoDurationFromNative();
				}
				mStates = States.Prepared;
				LogUtil.debug("mStates", "check-----" + mStates);
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(this);
				}
			} else {
				mStates = States.Error;
				LogUtil.debug("mStates", "check-----" + mStates);
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(this, 0, 0);
				}
			}
			return;
		}

		// With both players present nothing happens until the second outcome arrives. For example,
		// a hardware failure (2) and then a software success (3) give the software branch below. A
		// third outcome makes the count 3, which this branch ignores.
		if (mCountNum == 2) {
			if (isHardwareDecoding && !isSoftwareDecoding) {
				isHardwareDecoding = true;
			} else if (isHardwareDecoding && isSoftwareDecoding) {
				// 如果都可以进行解码的时候,首选硬解
				isHardwareDecoding = true;
			} else if (!isHardwareDecoding && isSoftwareDecoding) {
				// 硬解不支持，软解支持,只能选软解
				isHardwareDecoding = false;
			} else {
				// 如果硬解和软解都不支持
				isHardwareDecoding = false;
				mStates = States.Error;
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(this, 0, 0);
				}
			}
			if (mStates != States.Error) {
				// When hardware is chosen, the state is not set to Prepared here and no prepared
				// callback is fired; checkHWDecoding trial-plays the platform player first.
				if (isHardwareDecoding) {
					checkHWDecoding();
				} else if (isSoftwareDecoding) {
					// 如果硬解不支持,而软解支持,则这时候将surface放到软解中
					if (mSurfaceHolder != null) {
						this.setDisplay(mSurfaceHolder);
					}

					if (isFirstGetDuration) {
						isFirstGetDuration = false;
						getItemVideoDurationFromNative();
					}
					// Once software is chosen the platform player is reset, so it holds no
					// prepared resources while the software player plays.
					if (mAOSPMediaPlayer != null) {
						mAOSPMediaPlayer.reset();
					}
					mStates = States.Prepared;
					LogUtil.debug("mStates", "check----->" + mStates);
					if (mOnPreparedListener != null) {
						mOnPreparedListener.onPrepared(this);
					}
				}
			}
		}
	}

	/**
	 * Swaps in the detection error listener, starts the platform player and posts
	 * MSG_CHECK_HW_DECODING, whose handler decides what happens next.
	 */
	private void checkHWDecoding() {

		if (mAOSPMediaPlayer != null) {
			mAOSPMediaPlayer.setOnErrorListener(myCheckHWDOnErrorListener);
			mAOSPMediaPlayer.start();
			mHandler.sendEmptyMessage(MSG_CHECK_HW_DECODING);
		}
	}

	public void setDisplay(SurfaceHolder surfaceHolder) {

		// The holder is always stored, even when it is bound to no player yet, so check() can
		// attach it once a decoder has been chosen.
		mSurfaceHolder = surfaceHolder;
		if (isOnlyHardwareDecoding) {
			if (mAOSPMediaPlayer != null) {
				LogUtil.debug("GMediaPlayer", "begin setDisPlay");
				mAOSPMediaPlayer.setDisplay(surfaceHolder);
				LogUtil.debug("GMediaPlayer", "end setDisPlay");
			}
		} else if (isOnlySoftwareDecoding) {
			if (mGkMediaPlayer != null) {
				LogUtil.debug("GMediaPlayer", "begin setDisPlay");
				mGkMediaPlayer.setDisplay(surfaceHolder);
				LogUtil.debug("GMediaPlayer", "end setDisPlay");
			}
		} else if (mCountNum == 2) {
			LogUtil.debug("GMediaPlayer", "setDisplay()");
			// 表示两个都已经初始化完成了，可以将surface放置到正确的播放器中
			if (isHardwareDecoding()) {
				if (mAOSPMediaPlayer != null) {
					mAOSPMediaPlayer.setDisplay(surfaceHolder);
				}
			} else {
				if (mGkMediaPlayer != null) {
					mGkMediaPlayer.setDisplay(surfaceHolder);
				}
			}
		}
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		if (mScreenOnWhilePlaying != screenOn) {
			// Only logs the missing holder; the flag is still recorded and takes effect once
			// updateSurfaceScreenOn finds a holder.
			if (screenOn && mSurfaceHolder == null) {
				LogUtil.error(TAG,
						"setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
			}
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	/**
	 * The wake lock is touched only if setWakeMode created one; the screen flag is updated either
	 * way.
	 */
	private void stayAwake(boolean awake) {
		if (mWakeLock != null) {
			if (awake && !mWakeLock.isHeld()) {
				mWakeLock.acquire();
			} else if (!awake && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
		mStayAwake = awake;
		updateSurfaceScreenOn();
	}

	private void updateSurfaceScreenOn() {
		if (mSurfaceHolder != null) {
			mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
		}
	}

	public int getVideoWidth() {
		// Error and End are missing from this list, so they return 0; the software player is asked
		// only from Prepared onwards, while the platform player is asked in any listed state.
		if (mStates == States.Idle || mStates == States.Initialized
				|| mStates == States.Prepared || mStates == States.Started
				|| mStates == States.Paused || mStates == States.Stopped
				|| mStates == States.PlaybackCompleted) {
			if (isOnlySoftwareDecoding) {
				if (mStates != States.Idle && mStates != States.Initialized) {
					return mGkMediaPlayer.getVideoWidth();
				}
			} else if (isHardwareDecoding()) {
				if (mAOSPMediaPlayer != null)
					return mAOSPMediaPlayer.getVideoWidth();
			} else {
				if (mStates != States.Idle && mStates != States.Initialized) {
					if (mGkMediaPlayer != null)
						return mGkMediaPlayer.getVideoWidth();
				}
			}
		}

		return 0;
	}

	public int getVideoHeight() {
		if (mStates == States.Idle || mStates == States.Initialized
				|| mStates == States.Prepared || mStates == States.Started
				|| mStates == States.Paused || mStates == States.Stopped
				|| mStates == States.PlaybackCompleted) {
			if (isOnlySoftwareDecoding) {
				if (mStates != States.Idle && mStates != States.Initialized) {
					LogUtil.debug("getVideoWidth",
							"" + mGkMediaPlayer.getVideoHeight());
					return mGkMediaPlayer.getVideoHeight();
				}
			} else if (isHardwareDecoding()) {
				if (mAOSPMediaPlayer != null)
					return mAOSPMediaPlayer.getVideoHeight();
			} else {
				if (mStates != States.Idle && mStates != States.Initialized) {
					if (mGkMediaPlayer != null)
						return mGkMediaPlayer.getVideoHeight();
				}
			}
		}

		return 0;
	}

	public boolean isPlaying() {
		if (mStates == States.Idle || mStates == States.Initialized
				|| mStates == States.Prepared || mStates == States.Started
				|| mStates == States.Paused || mStates == States.Stopped
				|| mStates == States.PlaybackCompleted) {
			// The platform player reports its own playing state; for the software player, Started
			// is taken to mean playing.
			if (isHardwareDecoding() && mAOSPMediaPlayer != null) {
				return mAOSPMediaPlayer.isPlaying();
			} else {
				if (mStates == States.Started)
					return true;
			}
		}

		return false;
	}

	/**
	 * Stops and releases the old platform player, makes the already-prepared seek player current,
	 * rebinds the surface because the surface was attached to the old player, and then seeks to
	 * the offset within the target segment.
	 */
	final void afterMutiSeek(MediaPlayer mediaPlayer) {
		// 因为涉及到多个视频，此处需要设置到跳转的位置
		mAOSPMediaPlayer.stop();// 释放掉
		mAOSPMediaPlayer.release();
		mAOSPMediaPlayer = mediaPlayer;
		mAOSPMediaPlayer.start();
		// 换成了新的MediaPlayer，需要重新绑定一次surface
		setDisplay(mSurfaceHolder);
		try {
			mAOSPMediaPlayer.seekTo(mAospSeekMsec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * mSeekMsec is the whole-video target that getCurrentPosition returns while isSeekTo is true;
	 * mGkSeekMsec and mAospSeekMsec are the same target as an offset within its segment;
	 * mSeekFromPosition is the segment to fall back to if opening the target fails.
	 */
	boolean isSeekToNeedPause = false;
	private int mSeekMsec = 0;
	private int mGkSeekMsec = 0;
	int mAospSeekMsec = 0;
	int prePosition = 0;
	int mSeekFromPosition = 0;
	boolean isSeekTo = false;
	private int mMsec = 0;

	public void setSeekToNeedPause(boolean seekToPause) {
		isSeekToNeedPause = seekToPause;
	}

	public boolean getSeekToNeedPause() {
		return isSeekToNeedPause;
	}

	/**
	 * Set by seekTo to whether playback was running before the seek began.
	 */
	boolean isPreviousState = false;

	/**
	 * 跳转到另一个视频上，该方法只适用于JSON格式的
	 */
	final void setSeekNextDataSource() {
		try {
			mSeekMediaPlayer.reset();
			mSeekMediaPlayer.setDataSource(mVideoItem.getItems()
					.get(mPosition).getItemPath());
			
			mSeekMediaPlayer.setOnPreparedListener(mySeekOnPreparedListener);
			mSeekMediaPlayer.setOnErrorListener(myOnlyOnErrorListener);
			mSeekMediaPlayer.setOnSeekCompleteListener(myOnSeekCompleteListener);
			mSeekMediaPlayer.setOnInfoListener(mySeekOnInfoListener);
			mSeekMediaPlayer.setOnCompletionListener(myOnCompletionListener);
			mSeekMediaPlayer.setOnBufferingUpdateListener(mySeekOnBufferingUpdateListener);
			mSeekMediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
			onSeekNextDataSourceFailed();
		} catch (SecurityException e1) {
			e1.printStackTrace();
			onSeekNextDataSourceFailed();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			onSeekNextDataSourceFailed();
		} catch (IOException e1) {
			e1.printStackTrace();
			onSeekNextDataSourceFailed();
		}
	}

	/**
	 * seekTo paused the platform player without changing mStates, so the player is restarted here
	 * only if the public state is still Started; after a pause requested through
	 * isSeekToNeedPause, the state is Paused and playback stays paused.
	 */
	private void onSeekNextDataSourceFailed() {
		isSeekTo = false;
		if (mSeekMediaPlayer != null) {
			mSeekMediaPlayer.release();
			mSeekMediaPlayer = null;
		}
		// 目标分段无法打开，留在原分段
		mPosition = mSeekFromPosition;
		if (mStates == States.Started) {
			mAOSPMediaPlayer.start();
		}
	}

	/**
	 * Calls from any state other than Prepared, Started, Paused or PlaybackCompleted are ignored
	 * without an error.
	 */
	public void seekTo(int msec) throws Exception {
		if (mStates == States.Prepared || mStates == States.Started
				|| mStates == States.Paused
				|| mStates == States.PlaybackCompleted) {
			LogUtil.debug("mStates", "seekTO-----" + mStates + " target msec:"
					+ msec);
			isPreviousState = isPlaying();
			if (isSeekToNeedPause && isPlaying()) {
				LogUtil.debug("GMediaPlayer", "跳转前先执行Pause");
				pause();
				LogUtil.debug("GMediaPlayer", "执行完Pause");
			}
			if (isHardwareDecoding()) {
				if (mVideoItem == null) {
					// The single-video check allows msec equal to the duration; when
					// mVideoDuration is still 0, for example after stop(), any positive target is
					// rejected.
					if (msec > mVideoDuration) {
						throw new Exception("您传入的seekTo时间不正确，超过视频的长度！");
					}
					// 如果是单一视频
					LogUtil.debug("GMediaPlayer", "seekTo>>>>" + msec);
					mAOSPMediaPlayer.seekTo(msec);
				} else if (mVideoItem.getItems().size() == 1) {
					if (msec >= mVideoItem.getDuration()) {
						throw new Exception("您传入的seekTo时间不正确，超过视频的长度！");
					}
					LogUtil.info("mVideoItem.getItems().size() == 1 seekto()");
					mAOSPMediaPlayer.seekTo(msec);
				} else {
					// Finds segment i with getSegmentEndTime(i - 1) <= msec <= getSegmentEndTime(i).
					// Scanning upward, a value on a boundary matches the earlier segment. With
					// [60000, 90000, 30000], msec 100000 lands in segment 1 at offset 40000.
					for (int i = 0; i < mVideoItem.getItems().size(); i++) {
						// Throws until the current segment's end time is known, because all
						// offsets below are derived from it.
						if (getSegmentEndTime(mPosition) == 0) {
							throw new Exception("当前仍未获取到视频时间，此方法不可调用！");
						}
						if (mVideoItem.getItems().size() == 1) {
							if (msec >= getSegmentEndTime(mPosition)) {
								throw new Exception("您传入的seekTo时间不正确，超过视频的长度！");
							}
							LogUtil.info("mVideoItem.getItems().size() == 1 seekto()");
							mAOSPMediaPlayer.seekTo(msec);
							break;
						} else if (msec >= getSegmentEndTime(i - 1)
								&& msec <= getSegmentEndTime(i)) {
							if (mPosition == i) {
								mAOSPMediaPlayer.seekTo(msec
										- getSegmentEndTime(i - 1));
								break;
							} else {
								LogUtil.debug("GMediaPlayer", "seekTo到 ： " + i);
								isSeekTo = true;// 表示已经发出了SEEK命令
								mSeekMsec = msec;
								mAospSeekMsec = msec - getSegmentEndTime(i -1);
								mSeekFromPosition = mPosition;
								mPosition = i;

								mAOSPMediaPlayer.pause();
								mSeekMediaPlayer = new MediaPlayer();
								setSeekNextDataSource();
								break;
							}
						}
					}
				}
			} else {
				// A target beyond the last segment's end matches no segment, so the loop ends
				// without seeking: with [60000, 90000, 30000], msec 190000 does nothing.
				if (mVideoItem != null) {
					for (int i = 0; i < mVideoItem.getItems().size(); i++) {
						LogUtil.debug("seekTo的时间----->", msec + "");
						if (getSegmentEndTime(mPosition) == 0) {
							throw new Exception("当前仍未获取到视频时间，此方法不可调用！");
						}
						if (mVideoItem.getItems().size() == 1) {
							if (msec >= getSegmentEndTime(mPosition)) {
								throw new Exception("您传入的seekTo时间不正确，超过视频的长度！");
							}
							mGkMediaPlayer.seekTo(msec);
						} else if (msec >= getSegmentEndTime(mPosition)
								&& msec <= getSegmentEndTime(mPosition + 1)) {
							// 说明要跳转的视频就是紧接着的那个视频
							isSeekTo = true;
							// The target lies in the next segment, which setNextDataResource() has
							// already prepared in mpGKTemp. The preloaded player is adopted
							// instead of opening the segment again, and seeks to the in-segment
							// offset mGkSeekMsec.
							mSeekMsec = msec;
							// With the example above, msec 100000 gives offset 100000 - 60000 =
							// 40000 in segment 1, after which a fresh spare player is prepared for
							// segment 2.
							mGkMediaPlayer.stop();
							mGkMediaPlayer.release();
							// 表示切换了数据源
							mGkMediaPlayer = mpGKTemp;
							mGkSeekMsec = msec - getSegmentEndTime(mPosition);
							mGkMediaPlayer.seekTo(mGkSeekMsec);
							mPosition = mPosition + 1;
							isSeekTo = false;
							// 再生成一个数据源
							setNextDataResource();
							break;
						} else if (msec >= getSegmentEndTime(i - 1)
								&& msec <= getSegmentEndTime(i)) {
							if (mPosition == i) {
								mGkMediaPlayer
										.seekTo(msec
												- getSegmentEndTime(mPosition - 1));
								break;
							} else {
								// A more distant segment stops the current software player and
								// opens the target on a new one, which keeps the shared seek,
								// error and completion listeners but gets its own buffering
								// listener.
								isSeekTo = true;
								mPosition = i;
								mSeekMsec = msec;
								mGkSeekMsec = msec - getSegmentEndTime(i - 1);
								mGkMediaPlayer.stop();
								mpSeekGkPlayer = new GKMediaPlayer();
								isGKSeekFirstUpdate = true;
								mpSeekGkPlayer.setDataSource(mVideoItem
										.getItems().get(mPosition)
										.getItemPath());
								mpSeekGkPlayer
										.setOnSeekCompleteListener(myGkOnSeekCompleteListener);
								mpSeekGkPlayer
										.setOnErrorListener(myGkOnErrorListener);
								mpSeekGkPlayer
										.setOnCompletionListener(myGKOnCompletionListener);
								mpSeekGkPlayer
										.setOnBufferingUpdateListener(myGkSeekOnBufferingUpdateListener);
								mpSeekGkPlayer.prepareAsync();
								break;
							}
						}
					}
				} else {
					// Without a VideoItem, the software path checks only against mVideoDuration
					// and seeks the single player directly.
					LogUtil.debug("QHtest", "msec = " + msec);
					LogUtil.debug("QHtest", "mVideoDuration = " + mVideoDuration);
					if (msec > mVideoDuration) {
						throw new Exception("您传入的seekTo时间不正确，超过视频的长度！");
					}
					mGkMediaPlayer.seekTo(msec);
				}
			}
		}
	}

	public int getCurrentPosition() {
		if (mStates == States.Started || mStates == States.Paused
				|| mStates == States.Prepared) {
			// While a segment switch is pending, the requested target is reported instead of the
			// new player's position, so progress displays do not jump back to 0.
			if (isSeekTo) {
				return mSeekMsec;
			} else {
				if (isHardwareDecoding()) {
					// Position is the start of the current segment plus the player's own offset:
					// with durations [60000, 90000] and mPosition 1 at 5000, the result is 65000.
					if (mPosition > 0)
						return getSegmentEndTime(mPosition - 1)
								+ mAOSPMediaPlayer.getCurrentPosition();
					else
						return mAOSPMediaPlayer.getCurrentPosition();
				} else {
					if (mPosition > 0)
						return getSegmentEndTime(mPosition - 1)
								+ mGkMediaPlayer.getCurrentPosition();
					else
						return mGkMediaPlayer.getCurrentPosition();
				}
			}
		}
		return 0;
	}

	/**
	 * 获取从第一段到指定分段的累计时长
	 */
	private int getSegmentEndTime(int postion) {
		// Reads mVideoItem without a null check, so callers must make sure a VideoItem is set.
		int time = 0;
		// Sums durations of segments 0..postion inclusive. With durations [60000, 90000, 30000],
		// getSegmentEndTime(1) = 150000. -1 or an index past the end gives 0, so getSegmentEndTime(i -
		// 1) is the start time of segment i and segment 0 starts at 0.
		if (postion != -1 && postion < mVideoItem.getItems().size()) {
			for (int i = postion; i >= 0; i--) {
				time = time + mVideoItem.getItems().get(i).getItemDuration();
			}
		}
		return time;
	}

	public int getDuration() {
		// mVideoDuration is filled by getItemVideoDurationFromNative and cleared by stop().
		if (mVideoItem == null)
			return mVideoDuration;
		else
			return mVideoItem.getDuration();
	}

	/**
	 * 解析引擎返回的字符串，第一行为时长
	 */
	final int getItemVideoDuration(String vInfo) {
		// Only the first line is used: for example, "5400000" followed by other lines gives
		// 5400000.
		int duration = 0;
		if (vInfo != null) {
			String[] infos = vInfo.split("\n");
			if (infos != null) {
				duration = Integer.parseInt(infos[0]);
			}
		}

		return duration;
	}

	/**
	 * Set to false once the duration has been looked up after a preparation, so check() does it
	 * only once; prepareAsync sets it back to true.
	 */
	boolean isFirstGetDuration = true;
	int mLastPostion = 0;
	long mLastSeekActionTime = 0;
	int mLastSeekPostion = 0;

	/**
	 * 延迟跳转
	 * 
	 * @param msec
	 *            毫秒 seek
	 */
	public void delaySeekTo(int msec) {
		// Only records the target and the time of the request; no seek is issued here.
		mLastSeekPostion = msec;
		mLastSeekActionTime = System.currentTimeMillis();
	}

	/**
	 * Message codes for mHandler; the duration codes can be cancelled together with
	 * removeGetDurationHandler.
	 */
	private static final int MSG_GET_TIMED = 1;
	private static final int MSG_CHECK_HW_DECODING = 2;
	private static final int MSG_POSITON_TIMER_TICK = 3;
	private static final int MSG_GET_DURATION = 4;
	private static final int MSG_GET_SENCOND_M3U8_DURATION = 5;
	/**
	 * Like timerHandler, it is bound to the looper of the constructing thread, so its messages are
	 * handled there.
	 */
	Handler mHandler = new DurationHandler(this);

	public void removeGetDurationHandler() {
		// Cancels only the duration-related messages; pending hardware-check messages and the
		// position timer keep running.
		mHandler.removeMessages(MSG_GET_DURATION);
		mHandler.removeMessages(MSG_GET_TIMED);
		mHandler.removeMessages(MSG_GET_SENCOND_M3U8_DURATION);
	}

	public void sendSecondM3U8DurationHandler() {
		// Removing first means repeated calls leave one pending message, delivered 10 ms after the
		// last call.
		mHandler.removeMessages(MSG_GET_SENCOND_M3U8_DURATION);
		mHandler.sendEmptyMessageDelayed(MSG_GET_SENCOND_M3U8_DURATION, 10);
	}

	public static interface OnGetTimeListener {
		/**
		 * 播放时长获取
		 * 
		 * @param duration
		 *            GMediaPlayer 总时长
		 */
		void OnGetTime(GMediaPlayer mp, int duration);
	}

	OnGetTimeListener mOnGetTimeListener;

	/**
	 * 设置是否获取到时长监听器
	 */
	public void setOnGetTimeListener(OnGetTimeListener onGetTimeListenr) {
		mOnGetTimeListener = onGetTimeListenr;
	}

	public void start() {
		LogUtil.debug("mStates", "start()-----111111");
		// Idle is accepted too; the public state becomes Started before the chosen player is told
		// to start.
		if (mStates == States.Prepared || mStates == States.Started
				|| mStates == States.Paused
				|| mStates == States.PlaybackCompleted
				|| mStates == States.Idle) {
			stayAwake(true);
			LogUtil.debug("mStates", "start()-----" + mStates);
			LogUtil.debug("mStates", "isHardDecoding-----"
					+ isHardwareDecoding());
			mStates = States.Started;
			if (isHardwareDecoding()) {
				if (mAOSPMediaPlayer != null) {
					mAOSPMediaPlayer.start();
				}
			} else {
				if (mGkMediaPlayer != null) {
					mGkMediaPlayer.start();
				}
			}
		}
	}

	public void stop() {

		// Clears the single-video duration, so getDuration returns 0 for a plain source until the
		// duration is looked up again.
		mVideoDuration = 0;
		stayAwake(false);
		if (isOnlyHardwareDecoding) {
			if (mAOSPMediaPlayer != null) {
				try {
					// Platform stop errors are swallowed so the state still becomes Stopped, while
					// the software paths return early on a repeated stop.
					mAOSPMediaPlayer.stop();
				} catch (Exception e) {
				}
			}
		} else {
			if (isOnlySoftwareDecoding) {
				if (mStates == States.Stopped)// 将重复的stop()函数过滤掉
					return;
				if (mGkMediaPlayer != null) {
					mGkMediaPlayer.stop();
				}
			} else if (isHardwareDecoding()) {
				if (mAOSPMediaPlayer != null) {
					try {
						mAOSPMediaPlayer.stop();
					} catch (Exception e) {
					}
				}
			} else {
				if (mStates == States.Stopped)// 将重复的stop()函数过滤掉
					return;
				if (mGkMediaPlayer != null) {
					mGkMediaPlayer.stop();
				}
			}
		}
		mStates = States.Stopped;
		LogUtil.debug("mStates", "stop()-----" + mStates);
	}

	public boolean isPause() {
		return mStates == States.Paused;
	}

	public void pause() {
		// Pausing an already paused player is allowed; it releases the wake lock and leaves the
		// state Paused.
		if (mStates == States.Started || mStates == States.Paused
				|| mStates == States.PlaybackCompleted) {
			stayAwake(false);
			if (isHardwareDecoding()) {
				if (mAOSPMediaPlayer != null) {
					try {
						mAOSPMediaPlayer.pause();
					} catch (IllegalStateException e) {
						LogUtil.debug("GMediaPlayer", "IllegalStateException ..."
								+ e.getMessage());
					} catch (Exception e) {
						LogUtil.debug("GMediaPlayer",
								"Exception mAOSPMediaPlayer.pause()");
					}

				}
			} else {
				if (mGkMediaPlayer != null) {
					mGkMediaPlayer.pause();
				}
			}
			mStates = States.Paused;
			LogUtil.debug("mStates", "pause()-----" + mStates);
		}
	}

	public void setWakeMode(Context context, int mode) {
		// The old lock is released and replaced, and the new one is acquired only if the old one
		// was held, so the awake state carries over.
		boolean washeld = false;
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				washeld = true;
				mWakeLock.release();
			}
			mWakeLock = null;
		}

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// ON_AFTER_RELEASE is always added to the caller's mode, and because the lock is not
		// reference-counted, one release undoes any number of acquires.
		mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE,
				GKMediaPlayer.class.getName());
		mWakeLock.setReferenceCounted(false);
		if (washeld) {
			mWakeLock.acquire();
		}
	}

	public void release() {
		stayAwake(false);
		// The spare and seek players are released only when they are not the same object as a main
		// player already released above, since seekTo and afterMutiSeek can make them the same.
		if (mAOSPMediaPlayer != null)
			mAOSPMediaPlayer.release();
		if (mGkMediaPlayer != null)
			mGkMediaPlayer.release();
		if (mpTemp != null && mpTemp != mAOSPMediaPlayer)
			mpTemp.release();
		if (mSeekMediaPlayer != null && mSeekMediaPlayer != mAOSPMediaPlayer)
			mSeekMediaPlayer.release();
		if (mpGKTemp != null && mpGKTemp != mGkMediaPlayer)
			mpGKTemp.release();
		if (mpSeekGkPlayer != null && mpSeekGkPlayer != mGkMediaPlayer)
			mpSeekGkPlayer.release();
		timerHandler.removeCallbacks(timerRunnable);
		mStates = States.End;
		LogUtil.debug("mStates", "release()-----" + mStates);
	}

	public void reset() {
		// Every listed state is accepted; others, such as End after release(), throw
		// IllegalStateException.
		if (mStates == States.Idle || mStates == States.Initialized
				|| mStates == States.Prepared || mStates == States.Started
				|| mStates == States.Paused || mStates == States.Stopped
				|| mStates == States.PlaybackCompleted
				|| mStates == States.Error) {
			stayAwake(false);
			// A platform player dropped by setDataSource is rebuilt here, but a missing software
			// player is not recreated.
			if (mAOSPMediaPlayer != null)
				mAOSPMediaPlayer.reset();
			else
				mAOSPMediaPlayer = new MediaPlayer();
			if (mGkMediaPlayer != null)
				mGkMediaPlayer.reset();
			mStates = States.Idle;
			LogUtil.debug("mStates", "reset()-----" + mStates);
			return;
		}
		throw new IllegalStateException();
	}

	OnPreparedListener mOnPreparedListener;

	public static interface OnPreparedListener {
		/**
		 * 当媒体文件准备好调用此接口，你可以开始播放媒体了。
		 * 
		 * @param mp
		 *            视频或音频的播放器
		 */
		void onPrepared(GMediaPlayer mp);
	}

	OnCompletionListener mOnCompletionListener;

	public static interface OnCompletionListener {
		/**
		 * 当音视频播放完执行结束时调用此接口.
		 * 
		 * @param mp
		 *            视频或音频的播放器
		 */
		void onCompletion(GMediaPlayer mp);
	}

	OnBufferingUpdateListener mOnBufferingUpdateListener;

	/**
	 * 定义一个接口 GMediaPlayer.OnBufferingUpdateListener
	 */
	public static interface OnBufferingUpdateListener {
		/**
		 * 当媒体流缓存情况发生变化时调用此接口
		 * 
		 * @param mp
		 *            GMediaPlayer
		 * @param percent
		 *            缓冲百分比.
		 */
		void onBufferingUpdate(GMediaPlayer mp, int percent);
	}

	OnSeekCompleteListener mOnSeekCompleteListener;

	/**
	 * 定义一个接口 GMediaPlayer.OnSeekCompleteListener
	 */
	public static interface OnSeekCompleteListener {
		/**
		 * 定义一个seekTo()方法执行完成调用的接口
		 * 
		 * @param mp
		 *            seekTo()方法传递的参数
		 */
		void onSeekComplete(GMediaPlayer mp);
	}

	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

	public static interface OnVideoSizeChangedListener {
		/**
		 * 视频大小变化监听
		 * 
		 * @param mp
		 *            - the GMediaPlayer associated with this callback
		 * @param width
		 *            -Video的宽度
		 * @param height
		 *            - Video的高度
		 */
		void onVideoSizeChanged(GMediaPlayer mp, int width, int height);
	}

	/**
	 * Every error raised by this class itself passes 0 for both what and extra.
	 */
	public static interface OnErrorListener {
		/**
		 * 定义一个错误类型提示
		 * 
		 * @param mp
		 *            - GMediaPlayer播放
		 * @param what
		 *            - 错误的类型
		 * @param extra
		 *            - 一个可选的额外的详细信息的错误.
		 */
		boolean onError(GMediaPlayer mp, int what, int extra);
	}

	OnErrorListener mOnErrorListener;

	public void setOnErrorListener(OnErrorListener mOnErrorListener) {
		this.mOnErrorListener = mOnErrorListener;
	}

	/**
	 * 定义一个接口，用于播放位置改变时调用
	 * 
	 */
	public static interface OnPositionChangeListener {
		public void onPositionChange(GMediaPlayer mp, int duration,
				int mPostion);
	}

	/**
	 * Read by the position timer that setOnPositionChangeListener starts.
	 */
	OnPositionChangeListener mOnPositionChangeListener;

	/**
	 * 设置音视频信息调用此接口，比如媒体开始缓冲或暂停再缓冲.
	 */
	OnInfoListener mOnInfoListener;

	public static interface OnInfoListener {
		/**
		 * 
		 * @param mp
		 *            GMediaPlayer
		 * @param what
		 *            指示信息的类型或该警告的原因
		 * @param extra
		 *            额外的代码特定的信息的信息
		 * @return 如果一个方法处理OnInfoListener消息.
		 */
		boolean onInfo(GMediaPlayer mp, int what, int extra);
	}

	/**
	 * 设置媒体播放信息的 GMediaPlayer.OnInfoListener 监听
	 * 
	 * @param listener
	 *            监听接收媒体播放信息的 <code>GMediaPlayer.OnInfoListener</code>.
	 */
	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	/**
	 * Called to indicate an info or a warning. User should not pass 0(UNKNOWN
	 * type), which is reserved here.
	 */
	public static final int MEDIA_INFO_UNKNOWN = 1;

	/**
	 * The player just pushed the very first video frame for rendering.
	 * 
	 * @see OnInfoListener
	 */
	public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
	/**
	 * MediaPlayer is cycle to start playing.
	 * 
	 * @see OnInfoListener
	 */
	public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;

	/**
	 * The video is too complex for the decoder: it can't decode frames fast
	 * enough. Possibly only the audio plays fine at this stage.
	 * 
	 * @see OnInfoListener
	 */
	public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
	/**
	 * MediaPlayer is temporarily pausing playback internally in order to buffer
	 * more data.
	 */
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	/**
	 * MediaPlayer is resuming playback after filling buffers.
	 */
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	/**
	 * Bad interleaving means that a media has been improperly interleaved or
	 * not interleaved at all, e.g has all the video samples first then all the
	 * audio ones. Video is playing but a lot of disk seek may be happening.
	 */
	public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
	/**
	 * The media is not seekable (e.g live stream).
	 */
	public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
	/**
	 * New media metadata is available.
	 */
	public static final int MEDIA_INFO_METADATA_UPDATE = 802;

	public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;

	public void setParameter(String key, String value) {
		// Any non-null value replaces mUserAgent whatever the key is, and the pair is also
		// forwarded to the software player if one exists.
		if (value != null)
			mUserAgent = value;
		if (mGkMediaPlayer != null)
			mGkMediaPlayer.setParameter(key, value);
	}

	public String getParameterString(String id) {
		return id;
	}

	/**
	 * 定义一个视频截图完成调用的接口
	 */
	public static interface OnVideoShotListener {
		/**
		 * Called to indicate an video shot completed
		 * 
		 * @param mp
		 *            the GMediaPlayer that took the video shot
		 */
		void onVideoShotCompleted(GMediaPlayer mp, int msec, int width,
				int height);
	}

	private OnVideoShotListener mOnVideoShotListener;

	public void setOnVideoShotListener(OnVideoShotListener l) {
		mOnVideoShotListener = l;
	}

	/**
	 * Native call that getItemDuration makes once per segment, on the thread that called
	 * setQHJson; its result is read by getItemVideoDuration.
	 */
	final native String getVideoInfo(String url, String userAgent);

	/**
	 * 定义一个异常处理的监听
	 */
	private OnReadPacketErrorListener mOnReadPacketErrorListener;

	public interface OnReadPacketErrorListener {
		/**
		 * 定义一个方法，用于处理异常消息
		 * 
		 * @param mp
		 *            - GMediaPlayer对象
		 * @param what
		 *            READ_PACKET_ERROR异常的类型
		 * @param extra
		 *            额外的错误信息
		 */
		void onReadPacketErrorListener(GMediaPlayer mp, int what, int extra);
	}

	/**
	 * 添加程序中监听的异常
	 * 
	 * @param listener
	 *            程序中监听的异常
	 */
	public void setOnReadPacketErrorListener(
			OnReadPacketErrorListener listener) {
		mOnReadPacketErrorListener = listener;
	}
}
