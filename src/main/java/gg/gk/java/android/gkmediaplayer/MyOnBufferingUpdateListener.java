/*
 * Relays buffering percent from the platform MediaPlayer to the outer listener, with GMediaPlayer
 * as the source. It computes no speed and raises no begin or end events.
 */
package gg.gk.java.android.gkmediaplayer;

import android.media.MediaPlayer;

/**
 * 硬解媒体播放器播放过程中bufferring状态的监听
 */
class MyOnBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

	final GMediaPlayer mediaPlayer;
	
	MyOnBufferingUpdateListener(GMediaPlayer gMediaPlayer) {
		this.mediaPlayer = gMediaPlayer;
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
		if(mediaPlayer.mOnBufferingUpdateListener!=null){
			mediaPlayer.mOnBufferingUpdateListener.onBufferingUpdate(mediaPlayer, percent);
		}
	}

}
