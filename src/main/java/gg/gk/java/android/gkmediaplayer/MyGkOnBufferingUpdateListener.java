/*
 * Buffering listener for the current software-decoding player. It estimates download speed from
 * how far the buffered percent changes between calls. It also turns percent 0 and 100 into begin
 * and end events for the outer listener. isGKFirstUpdate pairs each begin with one end and moves
 * the state to Paused and then Started. The speed fields on GMediaPlayer are shared with the other
 * buffering listeners.
 */
package gg.gk.java.android.gkmediaplayer;

import com.belvodex.tvbox.utils.u;

/*软解播放过程中bufferring的状态的监听*/
class MyGkOnBufferingUpdateListener implements GKMediaPlayer.OnBufferingUpdateListener {

	final GMediaPlayer mediaPlayer;
	
	MyGkOnBufferingUpdateListener(GMediaPlayer gMediaPlayer) {
		this.mediaPlayer = gMediaPlayer;
	}
	
	@Override
	public void onBufferingUpdate(GKMediaPlayer mp, int percent, int fileSizeKB) {
		// 计算网络速度
		if (mediaPlayer.mDownloadTime == 0) {
			// The first call only records a start time, because a speed needs two samples.
			mediaPlayer.mDownloadTime = System.currentTimeMillis();
		} else if (percent != mediaPlayer.mDownloadPercent) {
			long time = System.currentTimeMillis();
			int timeMs = (int) (time - mediaPlayer.mDownloadTime);
			// The KB loaded since the last sample is fileSizeKB times the percent change, divided
			// by 100. For example, a 20000 KB file going from 10% to 15% gives 1000 KB. Over 500
			// ms that is 1000 * 1000 / 500 = 2000 KB per second.
			int fileSizeTmp = fileSizeKB * (percent - mediaPlayer.mDownloadPercent);
			fileSizeTmp = fileSizeTmp / 100;

			// A zero elapsed time keeps the previous speed instead of dividing by zero.
			if (timeMs != 0) {
				mediaPlayer.mDownloadSpeed = fileSizeTmp * 1000 / timeMs;
			}
			mediaPlayer.mDownloadPercent = percent;
			mediaPlayer.mDownloadTime = time;
		}
		
		// A true isGKFirstUpdate means no buffering episode is open, and percent 0 opens one.
		if (mediaPlayer.isGKFirstUpdate && percent == 0) {
			mediaPlayer.isGKFirstUpdate = false;
			
			mediaPlayer.mStates = GMediaPlayer.States.Paused;
			u.c("mStates", "onBeginingUpdate---->" + String.valueOf(mediaPlayer.mStates));
			u.c("OnBufferingUpdateListener", "onBeginingUpdate.......");
			if (mediaPlayer.mOnBufferingUpdateListener != null) {
				mediaPlayer.mOnBufferingUpdateListener.onBeginingUpdate(mediaPlayer, percent);
			}
		} else if (!mediaPlayer.isGKFirstUpdate && percent == 100) {
			// Percent 100 closes the episode and clears the speed sample, so the next episode
			// measures afresh.
			mediaPlayer.isGKFirstUpdate = true;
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
		} else if(!mediaPlayer.isGKFirstUpdate || percent == 0){
			u.c("OnBufferingUpdateListener", "GKonBufferingUpdate.......");
			if (mediaPlayer.mOnBufferingUpdateListener != null) {
				mediaPlayer.mOnBufferingUpdateListener.onBufferingUpdate(mediaPlayer, percent);
			} 
		}

	}

}
