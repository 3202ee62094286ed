/*
 * Decides what follows when the software-decoding player reaches the end of its source. A failed
 * preload of the next segment is reported as an error. Otherwise playback either ends with
 * PlaybackCompleted sent to the outer listener, or the preloaded mpGKTemp replaces mGkMediaPlayer,
 * mPosition advances, and setNextDataResource queues the following segment. mPosition indexes the
 * segment list in mVideoItem and is kept at or below size - 1.
 */
package gg.gk.java.android.gkmediaplayer;

import com.belvodex.tvbox.utils.u;

/**
 * 当前的软解播放完成时，处理Complete事件
 */
class MyGKOnCompletionListener implements GKMediaPlayer.OnCompletionListener {

	final GMediaPlayer mediaPlayer;
	
	MyGKOnCompletionListener(GMediaPlayer gMediaPlayer) {
		this.mediaPlayer = gMediaPlayer;
	}
	
	@Override
	public void onCompletion(GKMediaPlayer mp) {
		if (mp != null) {
			// isSetNextError is set by MyGkOnErrorListener when a player other than the current
			// one fails.
			if (mediaPlayer.isSetNextError) {
				if (mediaPlayer.mOnErrorListener != null) {
					mediaPlayer.mOnErrorListener.onError(mediaPlayer, 0, 0);
				}
			} else {
				// After a seek the old player is only stopped, not released, before the preloaded
				// one takes its place.
				if (mediaPlayer.isSeekTo) {
					mediaPlayer.mPosition++;
					mediaPlayer.mGkMediaPlayer.stop();
					mediaPlayer.mGkMediaPlayer = mediaPlayer.mpGKTemp;
					mediaPlayer.setNextDataResource();
					mediaPlayer.isSeekTo = false;
				} else {
					// Position 0 covers both a single plain source with no mVideoItem and the
					// first of several segments.
					if (mediaPlayer.mPosition == 0) {
						// 判断是否是播放单视频的
						if (mediaPlayer.mVideoItem == null) {
							mediaPlayer.mStates = GMediaPlayer.States.PlaybackCompleted;
							u.c("mStates", "MyGKOnCompletionListener-----" + String.valueOf(mediaPlayer.mStates));
							if (mediaPlayer.mOnCompletionListener != null) {
								mediaPlayer.mOnCompletionListener.onCompletion(mediaPlayer);
							}
						} else {
							if (mediaPlayer.mPosition < (mediaPlayer.mVideoItem.getItems().size() - 1)) {
								mediaPlayer.mPosition++;
							}
							// Example with 3 segments at position 0: mPosition becomes 1, the
							// finished player is released, mpGKTemp takes its place and starts,
							// and setNextDataResource is called for the segment after it.
							if (mediaPlayer.mVideoItem.getItems().size() > 1) {
								mediaPlayer.mGkMediaPlayer.stop();
								
								mediaPlayer.mGkMediaPlayer.release();
								mediaPlayer.mGkMediaPlayer = mediaPlayer.mpGKTemp;
								
								mediaPlayer.mGkMediaPlayer.start();
								
								mediaPlayer.setNextDataResource();
							} else {
								mediaPlayer.mStates = GMediaPlayer.States.PlaybackCompleted;
								u.c("mStates", "MyGKOnCompletionListener-----" + String.valueOf(mediaPlayer.mStates));
								if (mediaPlayer.mOnCompletionListener != null) {
									mediaPlayer.mOnCompletionListener.onCompletion(mediaPlayer);
								}
							}
						}
					} else {
						// Finishing the segment at the last index ends the whole list.
						if (mediaPlayer.mPosition == (mediaPlayer.mVideoItem.getItems()
								.size() - 1)) {
							if (mediaPlayer.mPosition < (mediaPlayer.mVideoItem.getItems().size() - 1)) {
								mediaPlayer.mPosition++;
							}
							mediaPlayer.mStates = GMediaPlayer.States.PlaybackCompleted;
							u.c("mStates", "MyGKOnCompletionListener-----" + String.valueOf(mediaPlayer.mStates));
							if (mediaPlayer.mOnCompletionListener != null) {
								mediaPlayer.mOnCompletionListener.onCompletion(mediaPlayer);
							}
						}else{
							// In the middle of the list the next player is swapped in and started.
							// A further source is queued only while another segment remains after
							// the new position.
							mediaPlayer.mGkMediaPlayer.stop();
							
							mediaPlayer.mGkMediaPlayer.release();
							mediaPlayer.mGkMediaPlayer = mediaPlayer.mpGKTemp;
							mediaPlayer.mGkMediaPlayer.start();
							
							if (mediaPlayer.mPosition < (mediaPlayer.mVideoItem.getItems().size() - 1)) {
								mediaPlayer.mPosition++;	
								mediaPlayer.setNextDataResource();
							}
						}
					}
				}
			}
		}
	}

}
