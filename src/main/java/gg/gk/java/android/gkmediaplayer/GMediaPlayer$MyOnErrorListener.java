/*
 * Error hook for platform players. A failure of the live player calls check with hardFalseNum
 * while mCountNum is below 2. A failure of any other player only sets isSetNextError, which
 * MyOnCompletionListener reports later. It returns true, so the error counts as handled.
 */
package gg.gk.java.android.gkmediaplayer;

import android.media.MediaPlayer;

import com.belvodex.tvbox.utils.u;

class GMediaPlayer$MyOnErrorListener implements MediaPlayer.OnErrorListener {
        final GMediaPlayer mGMediaPlayer;

        GMediaPlayer$MyOnErrorListener(GMediaPlayer player) {
            mGMediaPlayer = player;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            u.c("GMediaPlayer", "MyOnErrorListener---->硬解码失败");
            if(mp == mGMediaPlayer.mAOSPMediaPlayer){
                if(mGMediaPlayer.mCountNum < 2)
                    mGMediaPlayer.check(mGMediaPlayer.hardFalseNum);
            }else{
                mGMediaPlayer.isSetNextError = true;
            }
            return true;
        }

    }
