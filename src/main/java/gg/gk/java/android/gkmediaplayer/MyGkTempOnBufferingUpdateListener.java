/*
 * Buffering listener that follows the same speed and episode logic as the other software-decoding
 * listeners, but tracks its episodes with isGKTempFirstUpdate. Every update that neither opens nor
 * closes an episode is passed to the outer listener. Its speed sample lives in fields shared with
 * the other buffering listeners, so samples from different players can mix.
 */
package gg.gk.java.android.gkmediaplayer;

import com.belvodex.tvbox.utils.u;

/*将软解媒体播放器中要播放的媒体源进行bufferringupdate监听*/
class MyGkTempOnBufferingUpdateListener implements GKMediaPlayer.OnBufferingUpdateListener {
	
	final GMediaPlayer mediaPlayer;
	
	MyGkTempOnBufferingUpdateListener(GMediaPlayer gMediaPlayer) {
		this.mediaPlayer = gMediaPlayer;
	}
	
	@Override
	public void onBufferingUpdate(GKMediaPlayer mp, int percent,
			int fileSizeKB) {
		// 计算网络速度
		if (mediaPlayer.mDownloadTime == 0) {
			// The first sample stores only a timestamp.
			mediaPlayer.mDownloadTime = System.currentTimeMillis();
		} else if (percent != mediaPlayer.mDownloadPercent) {
			long time = System.currentTimeMillis();
			int timeMs = (int) (time - mediaPlayer.mDownloadTime);
			// The percent delta is scaled by the file size. For example, 10000 KB from 50% to 60%
			// gives 1000 KB. Over 250 ms the speed is 1000 * 1000 / 250 = 4000 KB per second.
			int fileSizeTmp = fileSizeKB * (percent - mediaPlayer.mDownloadPercent);
			fileSizeTmp = fileSizeTmp / 100;

			// A zero time difference skips the update.
			if (timeMs != 0) {
				mediaPlayer.mDownloadSpeed = fileSizeTmp * 1000 / timeMs;
			}
			mediaPlayer.mDownloadPercent = percent;
			mediaPlayer.mDownloadTime = time;
		}
		
		// Percent 0 with no open episode starts one and reports Paused.
		if (mediaPlayer.isGKTempFirstUpdate && percent == 0) {
			mediaPlayer.isGKTempFirstUpdate = false;
				
			mediaPlayer.mStates = GMediaPlayer.States.Paused;
			u.c("mStates", "onBeginingUpdate---->" + String.valueOf(mediaPlayer.mStates));
			u.c("OnBufferingUpdateListener", "onBeginingUpdate.......");
			if (mediaPlayer.mOnBufferingUpdateListener != null) {
				mediaPlayer.mOnBufferingUpdateListener.onBeginingUpdate(mediaPlayer, percent);
			}
		} else if (!mediaPlayer.isGKTempFirstUpdate && percent == 100) {
			// Percent 100 inside an episode closes it, reports Started and resets the speed
			// fields.
			mediaPlayer.isGKTempFirstUpdate = true;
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
			// Any update that does not open or close an episode is forwarded.
			u.c("OnBufferingUpdateListener", "GKonBufferingUpdate.......");
			if (mediaPlayer.mOnBufferingUpdateListener != null) {
				mediaPlayer.mOnBufferingUpdateListener.onBufferingUpdate(mediaPlayer, percent);
			} 
		}

	}

}
