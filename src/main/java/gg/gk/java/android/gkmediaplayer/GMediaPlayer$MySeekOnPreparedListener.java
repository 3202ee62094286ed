/*
 * A prepared player is first handed to afterMutiSeek. isSeekTo is then cleared before
 * setNextDataResource, so that follow-up is not handled as a switch.
 */
package gg.gk.java.android.gkmediaplayer;

import android.media.MediaPlayer;

class GMediaPlayer$MySeekOnPreparedListener implements MediaPlayer.OnPreparedListener {
        final GMediaPlayer mGMediaPlayer;

        GMediaPlayer$MySeekOnPreparedListener(GMediaPlayer player) {
            mGMediaPlayer = player;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            mGMediaPlayer.afterMutiSeek(mp);
            mGMediaPlayer.isSeekTo = false;
            mGMediaPlayer.setNextDataResource();
        }

    }
