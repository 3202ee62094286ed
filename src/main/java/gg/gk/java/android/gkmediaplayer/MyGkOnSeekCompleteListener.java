/*
 * After a software-decoding seek completes with isSeekToNeedPause set, playback is restored:
 * start() if isPreviousState is true, otherwise pause(). The outer seek listener is then always
 * notified.
 */
package gg.gk.java.android.gkmediaplayer;

/*软解播放时的seek played动作结束后的处理*/
class MyGkOnSeekCompleteListener implements GKMediaPlayer.OnSeekCompleteListener {

	final GMediaPlayer mediaPlayer;
	
	MyGkOnSeekCompleteListener(GMediaPlayer gMediaPlayer) {
		this.mediaPlayer = gMediaPlayer;
	}
	
	@Override
	public void onSeekComplete(GKMediaPlayer mp) {
		if (mediaPlayer.isSeekToNeedPause && mediaPlayer.isPreviousState) {
			mediaPlayer.start();
		} else if (mediaPlayer.isSeekToNeedPause && !mediaPlayer.isPreviousState) {
			mediaPlayer.pause();
		}
		
		if (mediaPlayer.mOnSeekCompleteListener != null) {
			mediaPlayer.mOnSeekCompleteListener.onSeekComplete(mediaPlayer);
		}
	}

}
