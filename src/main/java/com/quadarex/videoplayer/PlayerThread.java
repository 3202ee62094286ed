/*
 * A background loop plays the most recently posted URL on the video view, taking it from a shared
 * slot that setUrlData fills. Each URL is taken and cleared under the object lock, so it is played
 * once and a newer URL replaces one not yet taken. start must be used to launch the loop, and
 * stopThread ends it.
 */
package com.quadarex.videoplayer;

import com.quadarex.wedgit.VideoViewTV;

public class PlayerThread extends Thread {
	private volatile boolean running = false;
	private VideoViewTV videoView;
	private volatile String mediaUrl;
	private long lastPlayTime;
	public boolean IsRun(){
		return running;
	}
	/**
	 * True when no play is under way (lastPlayTime is 0) or the current one began at most 3000 ms
	 * before now; a play begun at 10000 gives false at 13500, since 3500 > 3000.
	 */
	public boolean isWithinPlayTimeout(long now){
		if(lastPlayTime==0||now-lastPlayTime<=3000)
			return true;
		else
			return false;
	}
	
	public PlayerThread(VideoPlayerActivity context,VideoViewTV videoView) {
		this.videoView=videoView;
		lastPlayTime = 0;
	}

	public void run() {
		// Checked on each pass, so stopThread or an interrupt ends the loop only after any play
		// call in progress returns.
		while(running && !isInterrupted()){
			String url;
			// Reading and clearing under the same lock as setUrlData means a URL posted between
			// the read and the clear cannot be lost.
			synchronized(this){
				url = mediaUrl;
				mediaUrl = null;
			}
			if(url!=null&&!url.equals("")){
				// lastPlayTime is nonzero only while the stop, wait and play sequence below runs,
				// which is the window isWithinPlayTimeout measures.
				lastPlayTime = System.currentTimeMillis();
				// state 3: the player is running
				if(videoView.toGetMediaPlayerState() == 3)
					videoView.toStopTvChannelMedia();
				videoView.toWaitResource();
				videoView.toPlayTvChannelMedia(url);
				lastPlayTime = 0;
			}
		}
	}

	public synchronized void setUrlData(String mediaUrl){
		this.mediaUrl = mediaUrl;		
	}
	
	public void start() {
		// running must be true before the thread starts, or the loop test fails at once and run
		// returns.
		running = true;
		super.start();
	}

	public void stopThread() {
		running = false;
		videoView.toStopTvChannelMedia();
	}
}
