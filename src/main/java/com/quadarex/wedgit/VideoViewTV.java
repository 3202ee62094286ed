/*
 * A SurfaceView that hosts one Android MediaPlayer for TV playback and tracks it through two
 * separate state sets. currentState and targetState belong to the URI path: PlayNext or resume
 * stores a Uri and calls openVideo, and start, pause and suspend act on it. playerState belongs to
 * the channel path, where the to*TvChannelMedia methods drive createMediaPlayer, reset,
 * setDataSource and prepareAsync. The surface callback opens the pending Uri once a surface exists
 * and releases the player when the surface is destroyed. The internal listeners update state, then
 * notify the externally set listeners, a hosting VideoPlayerActivity and the Handler through
 * numeric message codes.
 */
package com.quadarex.wedgit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.quadarex.videoplayer.VideoPlayerActivity;
import com.quadarex.util.Constant;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoViewTV extends SurfaceView implements
		MediaControllerTV$MediaPlayerControl {

	/**
	 * Static, so every instance shares it: the channel path sets it true before preparing, and
	 * onPrepared sets it false.
	 */
	public static boolean noPrepared = true;
	private String mediaUrl;
	private Context context;
	Uri videoUri;
	int videoWidth;
	int videoHeight;
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnPreparedListener preparedListener;
	/**
	 * Values assigned in this class: -1 after an error, 0 with no player, 2 prepared, 3 started, 4
	 * paused, 5 completed, 8 suspended.
	 */
	int currentState = 0;
	/**
	 * The requested state, recorded even when the player cannot act yet, so start before
	 * preparation still sets 3.
	 */
	int targetState = 0;
	SurfaceHolder surfaceHolder = null;
	MediaPlayer mediaPlayer = null;
	MediaControllerTV mediaController;
	private MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnInfoListener infoListener;
	private int containerWidth;
	private int containerHeight;
	long seekPosition;
	/**
	 * Fair lock around openVideo, so the UI thread and a SpecialPlayThread cannot reset and
	 * prepare the player at the same time.
	 */
	private final Lock playerLock = new ReentrantLock(true);

	private boolean pausable = true;
	private boolean seekBackwardable = true;
	private boolean seekForwardable = true;

	private Handler handler;

	boolean isFirst;
	int fixedWidth;
	int fixedHeight;
	/**
	 * Channel-path state, separate from currentState: 10 before createMediaPlayer, 0 created, 9
	 * reset, 1 source set, 4 preparing, 3 started by onPrepared, 5 stopped, 6 released.
	 */
	int playerState;
	boolean needRecreate;
	/**
	 * Only the two-argument constructor can set this; when true, PlayNext opens the Uri on a new
	 * thread.
	 */
	private boolean specialModel;

	public VideoViewTV(Context context) {
		super(context);
		isFirst = true;
		playerState = 10;
		needRecreate = false;
		specialModel = false;
		init(context);
	}

	public VideoViewTV(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// Runs after the three-argument constructor has reset specialModel to false, so this model
		// check decides the final value.
		String model = SystemProperties.get("ro.product.model", "");
		if (model != null && model.startsWith("7PO_STW")) {
			this.specialModel = true;
		} else {
			this.specialModel = false;
		}
	}

	public VideoViewTV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		isFirst = true;
		playerState = 10;
		needRecreate = false;
		specialModel = false;
		init(context);
	}

	@Override
	public void setVideoLayout(int layout, float aspectRatio) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int windowWidth = metrics.widthPixels;
		int windowHeight = metrics.heightPixels;
		float windowRatio = windowWidth / (float) windowHeight;
		// Aspect values at or below 0.01 are treated as 0.
		if (aspectRatio <= 0.01F) {
			aspectRatio = 0.0F;
		}
		this.fixedHeight = this.videoHeight;
		this.fixedWidth = this.videoWidth;
		// Original size is used only when the video is smaller than the window in both dimensions;
		// otherwise ORIGIN falls through to the fitting branch.
		if (layout == VIDEO_LAYOUT_ORIGIN
				&& (this.fixedWidth < windowWidth && this.fixedHeight < windowHeight)) {
			lp.width = ((int) (this.fixedHeight * aspectRatio));
			lp.height = this.fixedHeight;
		} else {
			boolean shouldBeWider;
			if (layout == VIDEO_LAYOUT_ZOOM) {
				lp.width = (windowRatio > aspectRatio ? windowWidth
						: (int) (windowHeight * aspectRatio));
				lp.height = (windowRatio < aspectRatio ? windowHeight
						: (int) (windowWidth / aspectRatio));
			} else {
				// Stretch and full take the whole window in both dimensions. Scale fits inside
				// it. Example: a 1920x1080 window with aspect 2.35 gives 1920x817.
				if (layout == VIDEO_LAYOUT_FULL)
					shouldBeWider = true;
				else
					shouldBeWider = layout == VIDEO_LAYOUT_STRETCH;

				lp.width = (!(shouldBeWider) && !(windowRatio < aspectRatio) ? (int) (windowHeight * aspectRatio)
						: windowWidth);

				lp.height = (!(shouldBeWider) && !(windowRatio > aspectRatio) ? (int) (windowWidth / aspectRatio)
						: windowHeight);
			}
		}

		setLayoutParams(lp);
		// The buffer stays at video resolution and the compositor scales it to the layout size
		// chosen above.
		getHolder().setFixedSize(this.fixedWidth, this.fixedHeight);
	}

	/**
	 * Registers the surface callback before any surface exists, so openVideo runs from
	 * surfaceCreated once the surface is ready.
	 */
	private void init(Context context) {
		this.context = context;
		videoWidth = 0;
		videoHeight = 0;
		getHolder().addCallback(surfaceCallback);
		// Needed on older Android versions for MediaPlayer output; newer versions set the type
		// themselves.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.currentState = 0;
		this.targetState = 0;
		// Makes the hardware volume keys control the music stream while this activity is in front.
		if ((context instanceof Activity)) {
			((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}

	public float getVideoAspectRatio() {
		return 0.0F;
	}

	/**
	 * The stored size is read only by changeSurfaceSize, so call this before it; a zero height
	 * makes the ratio math divide by zero.
	 */
	public void setSize(int widthValue, int heightValue) {
		this.containerWidth = widthValue;
		this.containerHeight = heightValue;
	}

	/**
	 * Fits the video inside the container, then clamps the result to 16:9 and finally to 4:3. The
	 * final width is always height*4/3. Example: a 1920x1080 container with 1280x720 video has
	 * both ratios at 1.778, so the height stays 1080 and the buffer becomes 1440x1080.
	 */
	public void changeSurfaceSize(int mode) {
		int videoW = this.videoWidth;
		int videoH = this.videoHeight;

		// When the video size is still unknown, mode 3 assumes 720x576 and modes 1 and 2 assume
		// 1280x720.
		if ((this.videoWidth * this.videoHeight == 0) && (mode == 3)) {
			videoW = 720;
			videoH = 576;
		}

		if ((this.videoWidth * this.videoHeight == 0) && ((mode == 2) || (mode == 1))) {
			videoW = 1280;
			videoH = 720;
		}

		int video43H;
		int video169H, win169H;
		int win, videoH1;
		double basicScreenRatio;
		double videoRatio;
		double screenRatio;

		win = this.containerWidth;
		videoH1 = this.containerHeight;
		videoRatio = (double) videoW / videoH;
		screenRatio = (double) win / videoH1;
		// If the container is narrower than the video, the height shrinks so the full width fits.
		if (screenRatio < videoRatio) {
			videoH1 = (int) (win / videoRatio);
		}

		win169H = (int) (videoH1 * videoRatio);
		basicScreenRatio = 16.0D / 9.0D;
		// A container narrower than 16:9 derives its height from the fitted width instead.
		if (screenRatio < basicScreenRatio) {
			videoH1 = (int) (win169H / basicScreenRatio);
		}

		video169H = (int) (videoH1 * basicScreenRatio);
		basicScreenRatio = 4.0D / 3.0D;
		if (screenRatio < basicScreenRatio) {
			videoH1 = (int) (video169H / basicScreenRatio);
		}

		video43H = (int) (videoH1 * basicScreenRatio);
		getHolder().setFixedSize(video43H, videoH1);
	}

	/**
	 * Receives message codes RELOAD, 29, 33 and 15. The catch blocks in openVideo use it without a
	 * null check, so set it before playback starts.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Reset then release, leaving every state field unchanged; compare release, which records
	 * playerState 6.
	 */
	public void stop() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.reset();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
	}

	public void setVolume(float leftVolume, float rightVolume) {
		if (this.mediaPlayer != null)
			this.mediaPlayer.setVolume(leftVolume, rightVolume);
	}

	/**
	 * Also called from surfaceDestroyed. currentState is not touched here; suspend sets it to 8
	 * afterwards.
	 */
	public void release() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.release();
			this.playerState = 6;
			this.mediaPlayer = null;
		}
	}

	/**
	 * Digits show the controller for 3 s, everything else for 5 s.
	 */
	private void showControllerForKey(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			this.mediaController.show(5000);
			this.mediaController.showMeun();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			this.mediaController.show(5000);
			this.mediaController.showVoice(keyCode);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			this.mediaController.show(5000);
			this.mediaController.showVoice(keyCode);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.mediaController.show(5000);
			this.mediaController.showFunction();
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			this.mediaController.show(5000);
			this.mediaController.showMeun();
		} else if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) {
			this.mediaController.show(3000);
			this.mediaController.showNumber(keyCode);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS)) {
			this.mediaController.PlayLast();
		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT)) {
			this.mediaController.PlayNext();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.mediaController.isShowing()) {
				this.mediaController.hide();
			} else {
				handled = false;
			}
		} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			// volume keys are left to the system
			handled = false;
		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				|| (keyCode == KeyEvent.KEYCODE_ENTER) || ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9))
				|| (keyCode == KeyEvent.KEYCODE_MENU)) {
			showControllerForKey(keyCode);
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Acts like a DPAD_CENTER press, but returns false so the touch is not consumed.
		if ((isInPlaybackState()) && (this.mediaController != null))
			showControllerForKey(KeyEvent.KEYCODE_DPAD_CENTER);
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize returns the video size only for UNSPECIFIED specs; AT_MOST and EXACTLY
		// give the spec size.
		int w = getDefaultSize(this.videoWidth, widthMeasureSpec);
		int h = getDefaultSize(this.videoHeight, heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	/**
	 * Without a player the controller is only stored and not wired; call this again after a player
	 * exists. Message 16 is queued 10 s ahead, replacing any earlier one.
	 */
	public void setMediaController(MediaControllerTV controller) {
		this.mediaController = controller;
		if ((this.mediaPlayer != null) && (this.mediaController != null)) {
			this.mediaController.setMediaPlayer(this);
			// Anchors to the parent when the parent is a View, otherwise to this view.
			View mView = (getParent() instanceof View) ? (View) getParent()
					: this;
			this.mediaController.setAnchorView(mView);
			this.mediaController.setEnabled(isInPlaybackState());
			this.mediaController.mHandler.removeMessages(16);
			this.mediaController.mHandler.sendMessageDelayed(this.mediaController.mHandler.obtainMessage(16), 10000L);
			// Shows the last Uri path segment, or the text "null" when there are no segments; no
			// name is set when videoUri is null.
			String fileName = "null";
			if (this.videoUri != null) {
				List<String> nameList = this.videoUri.getPathSegments();
				if ((nameList != null) && (!(nameList.isEmpty()))) {
					fileName = nameList.get(nameList.size() - 1);
				}
				this.mediaController.setFileName(fileName);
			}
		}
	}

	@Override
	public void start() {
		// Before preparation only targetState changes; onPrepared starts playback itself in any
		// case.
		if (isInPlaybackState()) {
			this.mediaPlayer.start();
			this.currentState = 3;
		}
		this.targetState = 3;
	}

	@Override
	public void pause() {
		// Pauses only a player that is actually playing, but always records the pause request in
		// targetState.
		if ((this.mediaPlayer != null) && (this.mediaPlayer.isPlaying())) {
			this.mediaPlayer.pause();
			this.currentState = 4;
		}
		this.targetState = 4;
	}

	@Override
	public boolean isPlaying() {
		return (this.mediaPlayer != null) && (this.mediaPlayer.isPlaying());
	}

	@Override
	public int getBufferPercentage() {
		if (this.mediaPlayer != null) {
		}
		return 0;
	}

	@Override
	public boolean canPause() {
		return this.pausable;
	}

	@Override
	public boolean canSeekBackward() {
		return this.seekBackwardable;
	}

	@Override
	public boolean canSeekForward() {
		return this.seekForwardable;
	}

	public boolean isValid() {
		return (this.surfaceHolder != null)
				&& (this.surfaceHolder.getSurface().isValid());
	}
	
	/**
	 * Each internal listener wraps this view and reads the external listener fields at callback
	 * time, so those can be set later.
	 */
	private MediaPlayer.OnPreparedListener internalPreparedListener = new InternalPreparedListener(this);

	private MediaPlayer.OnCompletionListener internalCompletionListener = new InternalCompletionListener(this);

	private MediaPlayer.OnErrorListener internalErrorListener = new InternalErrorListener(this);

	private MediaPlayer.OnInfoListener internalInfoListener = new InternalInfoListener(this);
	
	/**
	 * Returns silently until both a Uri and a surface exist; surfaceCreated calls it again. There
	 * is no finally block, so every exit path unlocks the lock explicitly. MalformedURLException
	 * is an IOException, so the inner catches handle it before the outer handler.
	 */
	final void openVideo() {
		if ((this.videoUri == null) || (this.surfaceHolder == null)) {
			return;
		}
		// Broadcast asking the music service to pause, so its audio does not mix with the video.
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		this.context.sendBroadcast(i);
		this.playerLock.lock();
		try {
			if (this.mediaPlayer != null) {
				try {
					// An existing player is reused with the listeners it was created with.
					try {
						// A pause failure is ignored because the reset that follows works from any
						// state.
						this.mediaPlayer.pause();
					} catch (IllegalStateException pauseEx) {
						// Not in a pausable state; reset below handles any state.
					}
					this.mediaPlayer.reset();
					this.mediaPlayer.setDataSource(this.context,
							this.videoUri);
					this.mediaPlayer.setDisplay(this.surfaceHolder);
					// prepareAsync returns at once; InternalPreparedListener starts playback
					// later.
					this.mediaPlayer.prepareAsync();
					this.playerLock.unlock();
					return;
				} catch (IllegalStateException e) {
					this.playerLock.unlock();
					// An illegal player state asks the handler to reload.
					this.handler
							.sendEmptyMessage(Constant.RELOAD);
					return;
				} catch (MalformedURLException e) {
					this.playerLock.unlock();
					// Message 29 carries the bad URL under the key "url" and is followed by
					// message 33.
					Bundle b = new Bundle();
					b.putString("url", this.videoUri.toString());
					Message msg = new Message();
					msg.setData(b);
					msg.what = 29;
					this.handler.sendMessage(msg);
					this.handler
							.sendEmptyMessage(33);
					e.printStackTrace();
					return;
				}
			}
			// A fresh player gets the internal listeners, which forward to any external ones.
			this.mediaPlayer = new MediaPlayer();
			
			this.mediaPlayer.setOnPreparedListener(this.internalPreparedListener);
			this.mediaPlayer.setOnErrorListener(this.internalErrorListener);
			this.mediaPlayer.setOnInfoListener(this.internalInfoListener);
			this.mediaPlayer.setOnCompletionListener(this.internalCompletionListener);
			try {
				this.mediaPlayer.setDataSource(this.context, this.videoUri);
				this.mediaPlayer.setDisplay(this.surfaceHolder);
				this.mediaPlayer.prepareAsync();
				this.playerLock.unlock();
				return;
			} catch (IllegalStateException e) {
				this.playerLock.unlock();
				this.handler
						.sendEmptyMessage(Constant.RELOAD);
				return;
			} catch (MalformedURLException e) {
				this.playerLock.unlock();
				Bundle b = new Bundle();
				b.putString("url", this.videoUri.toString());
				Message msg = new Message();
				msg.setData(b);
				msg.what = 29;
				this.handler.sendMessage(msg);
				this.handler.sendEmptyMessage(33);
				e.printStackTrace();
				return;
			}
		} catch (IOException ex) {
			this.playerLock.unlock();
			this.currentState = -1;
			this.targetState = -1;
			this.internalErrorListener.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalArgumentException ex) {
			this.playerLock.unlock();
			this.currentState = -1;
			this.targetState = -1;
			this.internalErrorListener.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
	}

	/**
	 * True from preparation onward; after suspend or release the player is null, so it is false.
	 */
	private boolean isInPlaybackState() {
		return (this.mediaPlayer != null) && (this.currentState != -1)
				&& (this.currentState != 0);
	}

	/**
	 * Field initializers run before the constructor bodies, so this callback exists when init
	 * registers it.
	 */
	private SurfaceHolder.Callback surfaceCallback = new InternalSurfaceCallback(this);

	/**
	 * Stops only a playing player and changes no state field.
	 */
	public void setStop() {
		if ((this.mediaPlayer == null) || (!(this.mediaPlayer.isPlaying()))) {
			return;
		}

		this.mediaPlayer.stop();
	}

	/**
	 * On the special model each call starts a new thread; the lock in openVideo serializes
	 * overlapping opens.
	 */
	public void PlayNext(Uri uri) {
		if (this.specialModel)
			new SpecialPlayThread(this, uri).start();
		else {
			this.videoUri = uri;
			openVideo();
		}
	}

	/**
	 * Does nothing when a player already exists. Unlike openVideo, it attaches the external error
	 * and info listeners directly, so these must be set before it runs. It then moves playerState
	 * from 10 to 0.
	 */
	final void createMediaPlayer() {
		if (this.mediaPlayer == null) {
			this.playerState = 10;
			this.mediaPlayer = new MediaPlayer();
			if (this.mediaPlayer == null) {
				return;
			}
			this.mediaPlayer.setOnErrorListener(this.errorListener);
			this.mediaPlayer.setOnCompletionListener(this.internalCompletionListener);
			this.mediaPlayer.setOnPreparedListener(this.internalPreparedListener);

			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.mediaPlayer.setOnInfoListener(this.infoListener);
			this.mediaPlayer.setDisplay(getHolder());
			this.playerState = 0;
			this.needRecreate = false;
		}
	}

	/**
	 * The internal completion and prepared listeners read these fields when a callback fires, so
	 * late assignment still takes effect.
	 */
	public void setOnCompletionListener(
			MediaPlayer.OnCompletionListener listener) {
		this.completionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		this.errorListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		this.infoListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		this.preparedListener = listener;
	}

	/**
	 * Releases the player and marks it suspended (8), so resume knows to reopen it.
	 */
	public void suspend() {
		if (isInPlaybackState()) {
			release();
			this.currentState = 8;
		}
	}

	/**
	 * Reopening needs a surface; if there is none, openVideo returns and the view waits for
	 * surfaceCreated.
	 */
	public void resume() {
		if ((this.surfaceHolder == null)
				&& (this.currentState == 6)) {
			this.targetState = 7;
		} else if (this.currentState == 8) {
			openVideo();
		}
	}

	public void setIsFirstFalse() {
		this.isFirst = false;
	}

	@Override
	public void stopPlayback() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.stop();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
			this.currentState = 0;
			this.targetState = 0;
		}
	}

	/**
	 * Returns 0 only once prepareAsync has been issued, otherwise -1. url must not be null; an
	 * empty url is only logged. Example: a call while preparing (4) resets to 9 and prepares
	 * again, returning 0, while a call while playing (3) is refused with -1 until
	 * toStopTvChannelMedia sets 5.
	 */
	public int toPlayTvChannelMedia(String url) {
		int ret = -1;
		if (url.isEmpty()) {
			Log.i("OnlineTV/DefaultPlayer",
					"toPlayTvChannelMedia--------null url");
		}
		this.mediaUrl = url;
		if (this.mediaPlayer == null) {
			createMediaPlayer();
		}
		noPrepared = true;
		// A still-preparing player is reset, so a channel change can replace it.
		if (this.playerState == 4) {
			Log.i("OnlineTV/DefaultPlayer",
					"toPlayTvChannelMedia--------Error state"
							+ this.playerState);
			this.mediaPlayer.reset();
			this.playerState = 9;
		}
		if ((this.playerState != 9)
				&& (this.playerState != 5)
				&& (this.playerState != 0)
				&& (this.playerState != 10)
				&& (this.playerState != 4)) {
			Log.i("OnlineTV/DefaultPlayer",
					"toPlayTvChannelMedia--------current state"
							+ this.playerState);
		} else {
			try {
				if ((this.needRecreate) || (this.mediaPlayer == null)) {
					createMediaPlayer();
				}

				// A player that exists while playerState is still 10 is only logged, and -1 is
				// returned.
				if (this.playerState == 10) {
					Log.i("OnlineTV/DefaultPlayer",
							"toPlayTvChannelMedia--------STATE_DEFAULT");
				} else {
					// Each step records its state first, so an exception leaves playerState at the
					// failed step; for example, a bad source leaves it at 9.
					this.playerState = 8;
					if (this.mediaPlayer != null) {
						this.mediaPlayer.reset();
					}
					this.playerState = 9;
					this.mediaPlayer.setDataSource(this.mediaUrl);
					this.playerState = 1;
					this.mediaPlayer.prepareAsync();
					this.playerState = 4;
					ret = 0;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Clears the player back to idle (9) and ignores any failure from reset.
	 */
	public void toWaitResource() {
		if (this.mediaPlayer == null) {
			return;
		}
		try {
			this.mediaPlayer.reset();
			this.playerState = 9;
		} catch (Exception e) {
		}
	}

	/**
	 * Failures during release are ignored; on success the player is dropped and state 6 recorded.
	 */
	public void toDestroyTvChannelMedia() {
		try {
			if (this.mediaPlayer != null) {
				this.mediaPlayer.release();
				this.playerState = 6;
				this.mediaPlayer = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stops only when the channel path started playback and the player is still playing, then
	 * records 5.
	 */
	public void toStopTvChannelMedia() {
		if (this.mediaPlayer != null) {
			if ((this.playerState == 3)
					&& (this.mediaPlayer.isPlaying())) {
				this.mediaPlayer.stop();
				this.playerState = 5;
			}
			Log.i("OnlineTV/DefaultPlayer", "mPlayer.stop()");
		}
	}

	public int toGetMediaPlayerState() {
		return this.playerState;
	}

	/**
	 * Pause failures are ignored, and playerState is not updated.
	 */
	public void toPauseTvChannelMedia() {
		if (this.mediaPlayer == null) {
			return;
		}
		try {
			this.mediaPlayer.pause();
		} catch (Exception e) {
		}
	}

	public void toRestTvChannelMedia() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.reset();
			this.playerState = 9;
		}
	}

	/**
	 * Layout modes accepted by setVideoLayout.
	 */
	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	public static final int VIDEO_LAYOUT_SCALE = 1;
	public static final int VIDEO_LAYOUT_STRETCH = 2;
	public static final int VIDEO_LAYOUT_ZOOM = 3;
	public static final int VIDEO_LAYOUT_FULL = 4;

	// 准备好后记下尺寸并开始播放，再通知播放页
	static class InternalPreparedListener implements MediaPlayer.OnPreparedListener {
		private VideoViewTV view;

		InternalPreparedListener(VideoViewTV view) {
			this.view = view;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			noPrepared = false;
			view.currentState = 2;
			view.videoWidth = mp.getVideoWidth();
			view.videoHeight = mp.getVideoHeight();
			if (view.preparedListener != null) {
				view.preparedListener.onPrepared(mp);
			}
			mp.start();
			view.currentState = 3;
			view.targetState = 3;
			view.playerState = 3;
			if (view.context instanceof VideoPlayerActivity) {
				((VideoPlayerActivity) view.context).onPrepared();
			}
		}
	}

	static class InternalCompletionListener implements MediaPlayer.OnCompletionListener {
		private VideoViewTV view;

		InternalCompletionListener(VideoViewTV view) {
			this.view = view;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			view.currentState = 5;
			view.targetState = 5;
			if (view.completionListener != null) {
				view.completionListener.onCompletion(mp);
			}
		}
	}

	// 出错时通知播放页，并让handler换源或提示（消息33）
	static class InternalErrorListener implements MediaPlayer.OnErrorListener {
		private VideoViewTV view;

		InternalErrorListener(VideoViewTV view) {
			this.view = view;
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			view.currentState = -1;
			view.targetState = -1;
			if (view.errorListener != null && view.errorListener.onError(mp, what, extra)) {
				return true;
			}
			if (view.context instanceof VideoPlayerActivity) {
				((VideoPlayerActivity) view.context).onError(what, extra);
			}
			if (view.handler != null) {
				view.handler.sendEmptyMessage(33);
			}
			return true;
		}
	}

	// 缓冲信息交给handler（消息15）
	static class InternalInfoListener implements MediaPlayer.OnInfoListener {
		private VideoViewTV view;

		InternalInfoListener(VideoViewTV view) {
			this.view = view;
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (view.infoListener != null) {
				view.infoListener.onInfo(mp, what, extra);
			}
			if (view.handler != null) {
				view.handler.obtainMessage(15, what, extra).sendToTarget();
			}
			return true;
		}
	}

	// surface建好后打开待播地址，销毁时释放播放器
	static class InternalSurfaceCallback implements SurfaceHolder.Callback {
		private VideoViewTV view;

		InternalSurfaceCallback(VideoViewTV view) {
			this.view = view;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			view.surfaceHolder = holder;
			view.openVideo();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			view.surfaceHolder = null;
			view.release();
		}
	}

	// 机顶盒上在单独线程里打开地址
	static class SpecialPlayThread extends Thread {
		private VideoViewTV view;
		private Uri uri;

		SpecialPlayThread(VideoViewTV view, Uri uri) {
			this.view = view;
			this.uri = uri;
		}

		@Override
		public void run() {
			view.videoUri = uri;
			view.openVideo();
		}
	}
}
