/*
 * Wraps an Android MediaPlayer that draws into the surface_view of the given layout.
 * surfaceCreated creates the player, and toPlayTvChannelMedia resets it, sets the URL and calls
 * prepareAsync. onPrepared then sizes the surface, starts playback and posts message 60 to the
 * handler from setMsgHandler. playerState follows these steps with the STATE_ constants and is
 * what callers read through toGetMediaPlayerState. onError posts 76 and releases the player so the
 * next play call builds a new one, and onCompletion posts 92; these callbacks send to msgHandler
 * without a null check.
 */
package com.quadarex.wedgit;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarex.videoplayer.R;
import com.quadarex.videoplayer.VideoPlayerActivity;

public class DefaultPlayer implements  MediaPlayer.OnBufferingUpdateListener,
	MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
	MediaPlayer.OnInfoListener, SurfaceHolder.Callback{
	
	private Handler msgHandler;
	private boolean errorFlag = false;
	
	public static final int STATE_CREATE   = 0;
	public static final int STATE_INIT     = 1;
	public static final int STATE_START    = 2;
	public static final int STATE_RUN      = 3;
	public static final int STATE_PREPARE  = 4;
	public static final int STATE_STOP     = 5; 
	public static final int STATE_RELEASE  = 6;
	public static final int STATE_RESET    = 7;
	public static final int STATE_ERROR    = 8;
	public static final int STATE_IDLE 	   = 9;
	public static final int STATE_DEFAULT  = 10;
	
	public long itTime = 0;
	
	public static boolean errtvShow = false;
	public static boolean noPrepared = true;
	
	private int sizeMode = 0;
	private MediaPlayer mediaPlayer = null; 
	private String dataUrl;
	private SurfaceHolder surfaceHolder;
	private int videoHeight = 0;
	private int videoWidth = 0;
	
    private static LinearLayout loadingLayout;
    private VideoPlayerActivity activity;
	private int playerState;
	public long timeFromSetdataToStart = 0;
    
    
    private TextView bufferingView;
	
	/**
	 * Both the buffering view and the loading layout are taken from showLayout's info and loading
	 * views; loadingLayout is static, so the last instance built sets it for all.
	 */
	public DefaultPlayer(RelativeLayout showLayout,VideoPlayerActivity activity, TextView bufferingView, LinearLayout loadingLayout,ListView intfListView){
		playerState = STATE_DEFAULT;
		this.activity = activity;
		this.bufferingView = bufferingView;
		SurfaceView mSurfaceView = (SurfaceView)showLayout.findViewById(R.id.surface_view);
		DefaultPlayer.loadingLayout = (LinearLayout)showLayout.findViewById(R.id.loading);
		this.bufferingView = (TextView)showLayout.findViewById(R.id.info);
		surfaceHolder = mSurfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	/**
	 * Builds a player only when none exists, registers this object for every callback and binds it
	 * to the surface. It ends in STATE_CREATE with errorFlag cleared, so onError's first-error
	 * branch runs again for the new player.
	 */
	private void initMediaPlayer(){
		if(mediaPlayer == null){
			playerState = STATE_DEFAULT; 
			mediaPlayer = new MediaPlayer();
			if(mediaPlayer != null){
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnInfoListener(this);
				mediaPlayer.setDisplay(surfaceHolder);
				playerState = STATE_CREATE;
				errorFlag = false;
			}	
		}
	}

	/**
	 * Change surface size, according to width/height ratio. Scales leaving black
	 * (‘letterboxing’) or cropping as necessary
	 * 
	 * @param mode
	 *            0 = fit to screen size, 1 => 16:9, 2 = 4:3, 3 = original size
	 */
	@SuppressLint("NewApi")
	public void changeSurfaceSize(int mode) {
		// With the video size still unknown, mode 3 assumes 720x576 and modes 1 and 2 assume
		// 1280x720; mode 0 keeps 0x0 and returns at the size check.
		int vw = videoWidth, vh = videoHeight;
		if ((videoWidth * videoHeight) == 0) {
			if(mode ==3){
				vw = 720;
				vh = 576;
			}
		}	
		if ((videoWidth * videoHeight) == 0) {
			if(mode ==2 || mode == 1){
				vw = 1280;
				vh = 720;
			}
		}
		
		// Stored even when the method returns early, so onPrepared applies this mode once the real
		// video size is known.
		this.sizeMode = mode;
		int sw = activity.getWindow().getDecorView().getWidth();
		int sh = activity.getWindow().getDecorView().getHeight();

		boolean isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Swaps the decor sizes when they disagree with the reported orientation, so sw is always
		// the long side in landscape.
		if ((isPortrait && sw > sh) || (!isPortrait && sw < sh)) {
			int temp = sw;
			sw = sh;
			sh = temp;
		}
		
		if (sw * sh == 0 || vw * vh == 0) {
			Log.e("OnlineTV/DefaultPlayer", "Invalid surface size");
			return;
		}

		double w = vw;
		double h = vh;
		double dar = w / h;
		double dsr = (double) sw / sh;

		// Fits the video ratio inside the screen; a 1280x720 video (dar 1.778) on a 1920x1200
		// screen (dsr 1.6) gives sh = 1920 / 1.778 = 1080, a 1920x1080 surface.
		if (mode == 0) {
			// fit to screen
			if (dsr < dar)
				sh = (int) (sw / dar);
			else
				sw = (int) (sh * dar);
		} else if (mode == 1) {
			// fit to 16:9
			dar = 16f / 9f;
			// The video's own ratio is ignored; the surface takes the largest 16:9 box that fits
			// the screen.
			if (dsr < dar)
				sh = (int) (sw / dar);
			else
				sw = (int) (sh * dar);
		} else if (mode == 2) {
			// fit to 4:3
			dar = 4f / 3f;
			// On a 1920x1080 screen dsr 1.778 is not below 1.333, so sw = 1080 * 4/3 = 1440, a
			// 1440x1080 surface.
			if (dsr < dar)
				sh = (int) (sw / dar);
			else
				sw = (int) (sh * dar);
		} else if (mode == 3) {
			// original size
			sw = vw;
			sh = vh;
		}
		// Mode values other than 0 to 3 reach here with the full screen size.
		surfaceHolder.setFixedSize(sw, sh);

	}

	/**
	 * Only stores the mode; it takes effect at the next onPrepared, which calls changeSurfaceSize
	 * with it.
	 */
	public void setCurrentSize(int mode){
		this.sizeMode = mode;
	}
    
//**********************************接口设计*******************************/	
	public int toPlayTvChannelMedia(String mediaUrl){
		// Returns 0 only when prepareAsync was issued; every other path returns -1.
		int ret = -1;
		
		if(mediaUrl.isEmpty())
			Log.i("OnlineTV/DefaultPlayer", "toPlayTvChannelMedia--------null url");
		
		dataUrl = mediaUrl;
		if(mediaPlayer == null)
			initMediaPlayer();
		
		noPrepared = true;
		
		// A prepare still pending is dropped: reset puts the player in idle, so the state check
		// below admits the new URL.
		if(playerState == STATE_PREPARE){
			Log.i("OnlineTV/DefaultPlayer", "toPlayTvChannelMedia--------Error state"+playerState);
			mediaPlayer.reset();
			playerState = STATE_IDLE;
		}
		
		if(playerState == STATE_IDLE ||
		   playerState == STATE_STOP ||
		   playerState == STATE_CREATE || 
		   playerState == STATE_DEFAULT ||
		   playerState == STATE_PREPARE){
			try {
				if(errorFlag|| mediaPlayer == null){
					initMediaPlayer();
				}
				// In STATE_DEFAULT nothing is prepared and the call returns -1.
				if(playerState == STATE_DEFAULT){
					Log.i("OnlineTV/DefaultPlayer", "toPlayTvChannelMedia--------STATE_DEFAULT");
				}else{	
					// STATE_ERROR is set while reset runs, so if reset throws the caught exception
					// leaves the error state behind.
					playerState = STATE_ERROR;
					if(mediaPlayer != null)
						mediaPlayer.reset();
					playerState = STATE_IDLE;				
					// setDataSource is valid only on an idle player, hence the reset just before.
					mediaPlayer.setDataSource(dataUrl);
					this.timeFromSetdataToStart = 0;
					itTime = System.currentTimeMillis();
					Log.i("OnlineTV/DefaultPlayer", "MediaPlayer setDataSource-->"+dataUrl+"\n"+itTime);
					playerState = STATE_INIT;
					// prepareAsync returns at once; onPrepared later starts playback and moves the
					// state to STATE_RUN.
					mediaPlayer.prepareAsync();
					playerState = STATE_PREPARE;
					ret = 0;
				}
					
			} catch (IllegalArgumentException e) {
				// Exceptions are only logged: the method returns -1 and playerState stays at the
				// step reached, such as STATE_IDLE when setDataSource throws.
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}	
		}else{
			// A player in STATE_RUN lands here; it must first be stopped and reset, as
			// toWaitResource does, before a new URL is accepted.
			Log.i("OnlineTV/DefaultPlayer", "toPlayTvChannelMedia--------current state"+playerState);
		}
		
		return ret;
	}
	
	public void toContinuePlayTvChannelMedia(){
	}

	public void toStopTvChannelMedia(){
		if(mediaPlayer != null){
			
			// Only a running player that is actually playing is stopped; a paused one is left in
			// STATE_RUN.
			if(playerState == STATE_RUN && mediaPlayer.isPlaying()){
				mediaPlayer.stop();				
				playerState = STATE_STOP;
			}
 			Log.i("OnlineTV/DefaultPlayer", "mPlayer.stop()");
		}			
	}
	
	/**
	 * Exceptions are swallowed; the next play call builds a new player because the field is null.
	 */
	public void toDestroyTvChannelMedia(){
		try{
			if(mediaPlayer != null){
					mediaPlayer.release();					
					playerState = STATE_RELEASE;
					mediaPlayer = null;
			}
		}catch(Exception pEx){
			
		}
	}
	
	public int toGetMediaPlayerState(){
		return this.playerState;
	}
	
	/**
	 * Resets from any state to STATE_IDLE; if reset throws, playerState keeps its old value.
	 */
	public void toWaitResource() {
		if(mediaPlayer !=null ){
			try{			
				mediaPlayer.reset();
				playerState = STATE_IDLE;
			}catch(Exception pEx){
				
			}
		}
	}
	
	public void toRestTvChannelMedia(){
		if(mediaPlayer !=null ){
			mediaPlayer.reset();
			playerState = STATE_IDLE;
		}
	}
	
	/**
	 * playerState is not changed, so a paused player still reads as STATE_RUN.
	 */
	public void toPauseTvChannelMedia(){
		try{
			mediaPlayer.pause();
		}catch(Exception pEx){
			
		}
	}
	
	public void setPlayerBuffering( boolean buffering )
    {
        if ( buffering )
        {
            loadingLayout.setVisibility( View.VISIBLE );
        }
        else
        {
            loadingLayout.setVisibility( View.GONE );
        }
    }

	public void setMsgHandler(Handler msgHandler){
		this.msgHandler = msgHandler;
	}
	
	/**
	 * Only stores the URL; nothing is played until toPlayTvChannelMedia.
	 */
	public void setVideoURI(String url, VideoPlayerActivity activity){
		this.dataUrl = url;
	}
	
//**********************************接口设计结束*******************************/	
	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
		Log.i("OnlineTV/DefaultPlayer", "onBufferingUpdate--------" + arg1);
		// The first buffering update hides the buffering text.
		if (bufferingView.getVisibility() == View.VISIBLE) {
			bufferingView.setVisibility(View.GONE);
		}

	}
	
	@Override
	public void onCompletion(MediaPlayer arg0) {
		 Log.i("OnlineTV/DefaultPlayer", "OnlineTVing onCompletion ****************************************** Start !!!!");
		  Message m=Message.obtain();
		  // playback completed
		  m.what = 92;	  
		  msgHandler.sendMessage(m);
		  Log.i("OnlineTV/DefaultPlayer", "OnlineTVing onCompletion ******************************************End !!!"); 
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extre) {
		
		// errorFlag limits only the state change, log and server-died reset to the first error;
		// the message, release and null below run on every call.
		if(!errorFlag){
			errorFlag = true;			
			playerState = STATE_ERROR;
			String err = "onError:-------------Error Info:"+what;
			Log.i("OnlineTV/DefaultPlayer", err);
			switch(what){
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					playerState = STATE_RESET;
					mediaPlayer.reset();
					break;
				default:
					break;
			}
		}
		
		playerState = STATE_IDLE;
		Message m=Message.obtain();
		// playback error
		m.what = 76;	  
		msgHandler.sendMessage(m);
		mediaPlayer.release();
		playerState = STATE_RELEASE;
		mediaPlayer = null;
		return false;
	}
	
	public boolean onInfo(MediaPlayer mp, int what, int extre) {
		return false;
	}
		
	/**
	 * The video size is read here, so the surface is sized for the real stream before start.
	 */
	public void onPrepared(MediaPlayer mp) {
		
		Log.i("OnlineTV/DefaultPlayer", "OnlineTVing onPrepared");
		this.setPlayerBuffering(false);
		Log.i("OnlineTV/DefaultPlayer", "----->setPlayerBuffering(false)");
		DefaultPlayer.noPrepared = false;
		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
		Log.i("OnlineTV/DefaultPlayer", "onPrepared--------------------> " + videoWidth + "x" + videoHeight);
		changeSurfaceSize(this.sizeMode);
		
		playerState = STATE_START ;
		mediaPlayer.start();
		// Time from setDataSource to start in ms; itTime is then reset to the start time.
		this.timeFromSetdataToStart = System.currentTimeMillis() - itTime;
		this.itTime = System.currentTimeMillis();
		Log.i("OnlineTV/DefaultPlayer", "onPrepared  mPlayer.start()"+this.timeFromSetdataToStart);
		playerState = STATE_RUN ;
		VideoPlayerActivity.isPlayOK = true;
		Log.i("OnlineTV/DefaultPlayer", "----->to set VideoPlayerActivity.isPlayOK true");
		Message m=Message.obtain();
		// playback ready
		m.what = 60;	  
		msgHandler.sendMessage(m);
	}
	
	
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		Log.i("OnlineTV/DefaultPlayer", "surfaceChanged--------------------> " + arg2 + "x" + arg3);

		
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// Creating the player here binds it to a surface that now exists; it does nothing if a
		// player is already there.
		this.initMediaPlayer();	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		Log.i("OnlineTV/DefaultPlayer", "-----------------------------------------");
		// After this the object gets no more surface callbacks, so a later recreated surface does
		// not call surfaceCreated; the player itself is not released here.
		arg0.removeCallback(this);
	}

}
