/*
 * Passes buffering percentages from a platform player to the owner's mOnBufferingUpdateListener,
 * with the GMediaPlayer as the source. Only onBufferingUpdate is called, never the begin or end
 * callbacks.
 */
package gg.gk.java.android.gkmediaplayer;

import android.media.MediaPlayer;

class GMediaPlayer$MySeekOnBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
        final GMediaPlayer mGMediaPlayer;

        GMediaPlayer$MySeekOnBufferingUpdateListener(GMediaPlayer player) {
            mGMediaPlayer = player;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mGMediaPlayer.mOnBufferingUpdateListener != null) {
                mGMediaPlayer.mOnBufferingUpdateListener.onBufferingUpdate(mGMediaPlayer, percent);
            }
        }
    }
