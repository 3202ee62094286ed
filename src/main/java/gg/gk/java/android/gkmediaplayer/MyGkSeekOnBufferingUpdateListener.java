/*
 * Buffering listener with the same speed estimate and begin and end pairing as the other
 * software-decoding listeners, but with its own flag, isGKSeekFirstUpdate. Every update that
 * neither opens nor closes an episode is forwarded. It writes the same shared speed fields, so it
 * continues from whatever sample another listener left.
 */
package gg.gk.java.android.gkmediaplayer;

import com.belvodex.tvbox.utils.u;

/*软解播放过程中bufferring状态的监听*/
class MyGkSeekOnBufferingUpdateListener implements GKMediaPlayer.OnBufferingUpdateListener{

	final GMediaPlayer mediaPlayer;
	
	MyGkSeekOnBufferingUpdateListener(GMediaPlayer gMediaPlayer) {
		this.mediaPlayer = gMediaPlayer;
	}
	
	@Override
	public void onBufferingUpdate(GKMediaPlayer mp, int percent,
			int fileSizeKB) {

		// 计算网络速度
		if (mediaPlayer.mDownloadTime == 0) {
			// Without an earlier sample, only the time is recorded.
			mediaPlayer.mDownloadTime = System.currentTimeMillis();
		} else if (percent != mediaPlayer.mDownloadPercent) {
			long time = System.currentTimeMillis();
			int timeMs = (int) (time - mediaPlayer.mDownloadTime);
			// This is fileSizeKB times the percent change, divided by 100. For example, a 40000 KB
			// file moving from 20% to 25% gives 2000 KB. Over 1000 ms that is 2000 KB per second.
			int fileSizeTmp = fileSizeKB * (percent - mediaPlayer.mDownloadPercent);
			fileSizeTmp = fileSizeTmp / 100;

			// A zero interval leaves the last speed unchanged.
			if (timeMs != 0) {
				mediaPlayer.mDownloadSpeed = fileSizeTmp * 1000 / timeMs;
			}
			mediaPlayer.mDownloadPercent = percent;
			mediaPlayer.mDownloadTime = time;
		}

		
		// Percent 0 with no open episode starts one and sets the state to Paused.
		if (mediaPlayer.isGKSeekFirstUpdate && percent == 0) {
			mediaPlayer.isGKSeekFirstUpdate = false;
				
			mediaPlayer.mStates = GMediaPlayer.States.Paused;
			u.c("mStates", "onBeginingUpdate---->" + String.valueOf(mediaPlayer.mStates));
			u.c("OnBufferingUpdateListener", "onBeginingUpdate.......");
			if (mediaPlayer.mOnBufferingUpdateListener != null) {
				mediaPlayer.mOnBufferingUpdateListener.onBeginingUpdate(mediaPlayer, percent);
			}
		} else if (!mediaPlayer.isGKSeekFirstUpdate && percent == 100) {
			// Percent 100 during an episode ends it, sets the state to Started and zeroes the
			// speed sample.
			mediaPlayer.isGKSeekFirstUpdate = true;
			mediaPlayer.mStates = GMediaPlayer.States.Started;
			
			// 重置网速显示
			mediaPlayer.mDownloadSpeed = 0;
			mediaPlayer.mDownloadPercent = 0;
			mediaPlayer.mDownloadTime = 0;
						
			u.c("mStates", "onEndingUpdate---->" + String.valueOf(mediaPlayer.mStates));
			u.c("OnBufferingUpdateListener", "onEndingUpdate.......");
			if (mediaPlayer.mOnBufferingUpdateListener != null) {
				mediaPlayer.mOnBufferingUpdateListener.onEndingUpdate(mediaPlayer, percent);
			}
		} else {
			// Everything else is forwarded, including updates outside an episode and a repeated 0
			// or 100.
			u.c("OnBufferingUpdateListener", "GKonBufferingUpdate.......");
			if (mediaPlayer.mOnBufferingUpdateListener != null) {
				mediaPlayer.mOnBufferingUpdateListener.onBufferingUpdate(mediaPlayer, percent);
			} 
		
		}

	}

}
