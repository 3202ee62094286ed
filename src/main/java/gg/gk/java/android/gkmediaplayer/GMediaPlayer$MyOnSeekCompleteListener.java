/*
 * Relays a platform player's seek-complete event to the owner's mOnSeekCompleteListener, passing
 * the GMediaPlayer as the source. When no listener is set, the event is dropped.
 */
package gg.gk.java.android.gkmediaplayer;

import android.media.MediaPlayer;

import com.belvodex.tvbox.utils.u;

class GMediaPlayer$MyOnSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
        final GMediaPlayer mGMediaPlayer;

        GMediaPlayer$MyOnSeekCompleteListener(GMediaPlayer player) {
            mGMediaPlayer = player;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            u.c("GMediaPlayer", "onSeekComplete>>>> end");
            if (mGMediaPlayer.mOnSeekCompleteListener != null) {
                mGMediaPlayer.mOnSeekCompleteListener.onSeekComplete(mGMediaPlayer);
            }
        }

    }
