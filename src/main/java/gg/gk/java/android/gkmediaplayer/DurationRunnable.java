/*
 * Sums the durations of all segments of a multi-part video on a separate thread, then reports back
 * through the player's handler. For each segment path it asks the shared GMediaPlayer for an info
 * string, converts that to a duration, stores it on the segment and adds it to the total. The
 * total is written to mVideoItem, and message 1 then lets PlayerHandler notify the time listener.
 */
package gg.gk.java.android.gkmediaplayer;

import com.belvodex.tvbox.utils.u;

import java.util.List;

/**
 * 在新的线程中获取各分段视频时长并汇总为视频总时长
 */
class DurationRunnable implements Runnable{

	final GMediaPlayer mediaPlayer;
	
	DurationRunnable(GMediaPlayer gMediaPlayer) {
		this.mediaPlayer = gMediaPlayer;
	}

	@Override
	public void run() {
		int videoTime = 0;
		u.c("新的线程取时间", "视频数为：" + mediaPlayer.mVideoItem.getItems().size());
		List<VideoPathItem> itemsTemp = mediaPlayer.mVideoItem.getItems();
		for (int i = 0; i < mediaPlayer.mVideoItem.getItems().size(); i++) {
			VideoPathItem temp = null;
			String path = null;
			String videoInfo = null;
			int tempTime = 0;
			if (itemsTemp == null) {
				break;
			}
			temp = itemsTemp.get(i);
			if (temp == null) {
				continue;
			}
			path = temp.getItemPath();
			if (path == null) {
				continue;
			}
			if (mediaPlayer.mUserAgent == null) {
				// A null user agent is stored back on the player as an empty string, so later
				// lookups see it too.
				mediaPlayer.mUserAgent = "";
			}
			videoInfo = mediaPlayer.getVideoInfo(path, mediaPlayer.mUserAgent);
			// Unreadable segments add nothing, so the total can be 0, which PlayerHandler retries.
			if (videoInfo == null) {
				continue;
			} else {
				tempTime = mediaPlayer.getItemVideoDuration(videoInfo);
				temp.setItemDuration(tempTime);
			}
			videoTime += tempTime;
		}
		u.c("GMediaPlayer", "利用软解获取视频总时长为：" + videoTime);

		mediaPlayer.mVideoItem.setDuration(videoTime);
		mediaPlayer.mHandler.sendEmptyMessage(1);
	}
}
