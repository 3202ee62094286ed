/*
 * Handles errors from a software-decoding player. In software-only mode the error goes straight to
 * the outer listener. Otherwise a failure of the current player passes softFalseNum to check()
 * while mCountNum is below 2. A failure of any other player sets isSetNextError, which the
 * completion listener reads.
 */
package gg.gk.java.android.gkmediaplayer;

import com.belvodex.tvbox.utils.u;

/*软解出错时的处理*/
class MyGkOnErrorListener implements GKMediaPlayer.OnErrorListener {

	final GMediaPlayer mediaPlayer;
	
	MyGkOnErrorListener(GMediaPlayer gMediaPlayer) {
		this.mediaPlayer = gMediaPlayer;
	}

	@Override
	public boolean onError(GKMediaPlayer mp, int what, int extra) {
		u.c("GMediaPlayer", "MyGkOnErrorListener---->软解码失败");
		if (mediaPlayer.isOnlySoftwareDecoding) {
			if (mediaPlayer.mOnErrorListener != null) {
				mediaPlayer.mOnErrorListener.onError(mediaPlayer, 0, 0);
			}
		} else {
			// 当前播放器出错时重新测试，否则标记设置下一个播放源失败
			if (mp.equals(mediaPlayer.mGkMediaPlayer)) {
				// 再次测试GKMediaPlayer（mCountNum小于2时）
				if (mediaPlayer.mCountNum < 2) {
					mediaPlayer.check(mediaPlayer.softFalseNum);
				}
			} else {
				mediaPlayer.isSetNextError = true;
			}
		}
		return true;
	}
	
}
