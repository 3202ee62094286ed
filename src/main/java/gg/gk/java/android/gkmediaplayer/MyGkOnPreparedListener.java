/*
 * Links software-decoding players as each finishes preparing, so that the next segment is set to
 * follow the current player.
 */
package gg.gk.java.android.gkmediaplayer;

import com.belvodex.tvbox.utils.u;

/*软解播放前的准备*/
class MyGkOnPreparedListener implements GKMediaPlayer.OnPreparedListener {

	final GMediaPlayer mediaPlayer;
	
	MyGkOnPreparedListener(GMediaPlayer gMediaPlayer) {
		this.mediaPlayer = gMediaPlayer;
	}
	
	@Override
	public void onPrepared(GKMediaPlayer mp) {
		u.c("GMediaPlayer", "软解准备好");
		// After a seek, the prepared player is attached as the next player of the current one.
		if (mediaPlayer.isSeekTo) {
			mediaPlayer.mGkMediaPlayer.setNextMediaPlayer(mp);
		} else {
			if (mediaPlayer.mPosition == 0) {
				// 首次播放
				// 再次测试GKMediaPlayer（mCountNum小于2时）
				if (mediaPlayer.mCountNum < 2) {
					// In the check phase, while mCountNum is below 2, a successful prepare of the
					// current player reports softTrueNum.
					if (mp.equals(mediaPlayer.mGkMediaPlayer)) {
						mediaPlayer.check(mediaPlayer.softTrueNum);
					}
				}

				// 当前播放器准备好时设置下一个播放源，下一个播放源准备好时设置给当前的软解媒体播放器
				if (mp.equals(mediaPlayer.mGkMediaPlayer)) {
					// Preparing the current player calls setNextDataResource. When mpGKTemp later
					// reports prepared, it is attached as the next player.
					mediaPlayer.setNextDataResource();
				} else if (mp.equals(mediaPlayer.mpGKTemp)) {
					mediaPlayer.mGkMediaPlayer.setNextMediaPlayer(mediaPlayer.mpGKTemp);
				}
				
			} else {
				// 已经播放到列表中的视频，只需将其设置给当前的媒体播放器即可
				if (mediaPlayer.mPosition < (mediaPlayer.mVideoItem.getItems().size() - 1)) {
					// Past the first segment, mpGKTemp is attached only while a later segment
					// exists.
					mediaPlayer.mGkMediaPlayer.setNextMediaPlayer(mediaPlayer.mpGKTemp);
				}
			}
		}
	}
	
}
