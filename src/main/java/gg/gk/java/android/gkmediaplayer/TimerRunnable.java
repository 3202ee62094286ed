/*
 * Self-rescheduling tick that sends message 3 to mHandler every 800 ms. Each run first removes its
 * own pending callback and any queued message 3, so at most one of each is outstanding.
 */
package gg.gk.java.android.gkmediaplayer;

/**
 * 判断播放时播放时间是否已改变和处理定时的seekTo
 */
class TimerRunnable implements Runnable{

	final GMediaPlayer mediaPlayer;
	
	TimerRunnable(GMediaPlayer gMediaPlayer) {
		this.mediaPlayer = gMediaPlayer;
	}
	
	@Override
	public void run() {
		mediaPlayer.timerHandler.removeCallbacks(this);
		mediaPlayer.mHandler.removeMessages(3);
		
		mediaPlayer.mHandler.sendEmptyMessage(3);
		mediaPlayer.timerHandler.postDelayed(this, 800);
	}

}
