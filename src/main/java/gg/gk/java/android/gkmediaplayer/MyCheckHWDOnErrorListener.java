/*
 * During the hardware-decoding check, any platform player error clears isCheckHardwareDecoding,
 * which PlayerHandler message 2 reads.
 */
package gg.gk.java.android.gkmediaplayer;

import android.media.MediaPlayer;

/*
 * 硬解检测出错时，将硬件解码检测标志置为false
 * */
class MyCheckHWDOnErrorListener implements MediaPlayer.OnErrorListener {//检测硬件是否可用,MediaPlayer（硬解）
	final GMediaPlayer mediaPlayer;
	
	MyCheckHWDOnErrorListener(GMediaPlayer gMediaPlayer) {
		this.mediaPlayer = gMediaPlayer;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mediaPlayer.isCheckHardwareDecoding = false;
		// Returning true marks the error handled for the platform player.
		return true;
	}
	
}
