/*
 * Forwards buffering info from a platform player to the owner's mOnInfoListener, passing the
 * GMediaPlayer in place of the MediaPlayer so clients see a single player. Only buffering start,
 * buffering end and code 802 are forwarded, each with extra unchanged; other codes are dropped.
 * True is returned for every code, so each counts as handled toward the platform.
 */
package gg.gk.java.android.gkmediaplayer;

import android.media.MediaPlayer;

class GMediaPlayer$MyOnInfoListener implements MediaPlayer.OnInfoListener {
        final GMediaPlayer mGMediaPlayer;

        GMediaPlayer$MyOnInfoListener(GMediaPlayer player) {
            mGMediaPlayer = player;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what,int extra){
            switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (mGMediaPlayer.mOnInfoListener != null) {
                    mGMediaPlayer.mOnInfoListener.onInfo(mGMediaPlayer,MediaPlayer.MEDIA_INFO_BUFFERING_START, extra);
                }
                break;
            case 802:
                if (mGMediaPlayer.mOnInfoListener != null) {
                    mGMediaPlayer.mOnInfoListener.onInfo(mGMediaPlayer,802, extra);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (mGMediaPlayer.mOnInfoListener != null) {
                    mGMediaPlayer.mOnInfoListener.onInfo(mGMediaPlayer,MediaPlayer.MEDIA_INFO_BUFFERING_END, extra);
                }
                break;
            default:
                break;
            }
            return true;
        }

    }
