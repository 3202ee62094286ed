/*
 * Dispatches numbered messages from the player's helper thread and timer. Message 1 follows the
 * duration total and notifies mOnGetTimeListener, retrying through message 4 while the total is 0.
 * Message 2 finishes preparation after the hardware check. Message 3 is the periodic tick that
 * reports position changes and applies deferred seeks. Message 4 re-reads durations natively.
 * Message 5 starts a duration thread when chipName contains one fixed name.
 */
package gg.gk.java.android.gkmediaplayer;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belvodex.tvbox.utils.u;

class PlayerHandler extends Handler{

	final GMediaPlayer mediaPlayer;
	
    PlayerHandler(GMediaPlayer gMediaPlayer) {
		this.mediaPlayer = gMediaPlayer;
	}

	@Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case 1:
        	// With no time listener registered, nothing happens here, not even the retry.
        	if (mediaPlayer.mOnGetTimeListener != null) {
				u.c("GMediaPlayer", "handleMessage()----->获取视频信息成功！");
				if (mediaPlayer.mVideoItem != null) {
					u.c("GMediaPlayer", "视频时长总长度----->" + mediaPlayer.mVideoItem.getDuration());
					
					// A zero total is treated as not yet known, so message 4 is retried one second
					// later. removeMessages first keeps only one retry pending.
					if (mediaPlayer.mVideoItem.getDuration() == 0) {
						mediaPlayer.mHandler.removeMessages(4);
						mediaPlayer.mHandler.sendEmptyMessageDelayed(4, 1000);
						return;
					} else {
						mediaPlayer.mHandler.removeMessages(4);
					}
				} else {
					// A single source has no mVideoItem and its length is in mVideoDuration.
					u.c("GMediaPlayer", "视频时长总长度----->" + mediaPlayer.mVideoDuration);
				}
				
				mediaPlayer.mOnGetTimeListener.onGetTime();
			}
            break;

        case 2:
        	
			// Once the check is over, the platform player's error listener is switched to
			// myOnErrorListener.
			mediaPlayer.mAOSPMediaPlayer.setOnErrorListener(mediaPlayer.myOnErrorListener);
			
			// If no error cleared isCheckHardwareDecoding, the check passed and a playing check
			// player is paused. Otherwise hardware decoding is turned off.
			if (mediaPlayer.isCheckHardwareDecoding) {
				if (mediaPlayer.mAOSPMediaPlayer.isPlaying()) {
					//当前是在播放，就说明硬件解码没有问题
					mediaPlayer.mAOSPMediaPlayer.pause();
				}
			} else {
				mediaPlayer.isHardwareDecoding = false;
			}
			
			if (mediaPlayer.mSurfaceHolder != null) {
				mediaPlayer.setDisplay(mediaPlayer.mSurfaceHolder);
			}
			
			// isFirstGetDuration limits the native duration read to the first time this message is
			// handled.
			if (mediaPlayer.isFirstGetDuration) {
				mediaPlayer.isFirstGetDuration = false;
				mediaPlayer.getItemVideoDurationFromNative();
			}
			
			// Preparation is reported with the state set to Paused.
			mediaPlayer.mStates = GMediaPlayer.States.Paused;
			u.c("mStates", "mhandler_check----->" + String.valueOf(mediaPlayer.mStates));
			if (mediaPlayer.mOnPreparedListener != null) {
				mediaPlayer.mOnPreparedListener.onPrepared(mediaPlayer);
			}
        	break;
        case 3:
        	// If getCurrentPosition throws, the catch skips the report.
        	int currPostion = mediaPlayer.mLastPostion;
			try {
				currPostion = mediaPlayer.getCurrentPosition();
				
				// Only real changes are reported. Without a listener mLastPostion is not updated,
				// so comparisons keep using the old value.
				if (currPostion != mediaPlayer.mLastPostion&&mediaPlayer.mOnPositionChangeListener!=null) {
					mediaPlayer.mOnPositionChangeListener.onPlayPositionChanged(mediaPlayer, currPostion);
					mediaPlayer.mLastPostion = currPostion;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// 判断seekTo的时间到了时进行处理
			if (mediaPlayer.mLastSeekActionTime!=0 && (System.currentTimeMillis() - mediaPlayer.mLastSeekActionTime) > 1000) {
				u.c("GKMediaPlayer", "处理seek");
					try {
						mediaPlayer.seekTo(mediaPlayer.mLastSeekPostion);
					} catch (Exception e) {
						e.printStackTrace();
					}
				u.d("GKMediaPlayer", "DelaySeekTo  mLastSeekActionTime = " + mediaPlayer.mLastSeekActionTime + "mLastSeekPostion=" + mediaPlayer.mLastSeekPostion);
				mediaPlayer.mLastSeekPostion = 0;
				mediaPlayer.mLastSeekActionTime = 0;
			}
        	break;
		case 4:
			mediaPlayer.getItemVideoDurationFromNative();
			break;
		case 5:
			u.a("MSG_GET_SENCOND_M3U8_DURATION ...... chipName=" + mediaPlayer.chipName);
			// Spaces become underscores and the name is lowercased before the substring match. The
			// work runs on a new thread so this handler's thread does not wait for it.
			if (!TextUtils.isEmpty(mediaPlayer.chipName) && mediaPlayer.chipName.replace(" ", "_").toLowerCase().contains("qct_mpq8064_x60")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						mediaPlayer.getItemVideoDuration4SeconM3u8();
					}
				}).start();
			}
			break;
		default:
			break;
        }
        super.handleMessage(message);
    }
}
