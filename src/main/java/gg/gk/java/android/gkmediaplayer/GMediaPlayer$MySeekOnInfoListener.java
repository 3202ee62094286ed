/*
 * Relays buffering start, buffering end and code 802 from a platform player to the owner's
 * mOnInfoListener, with the GMediaPlayer as the source and extra unchanged. Other codes are
 * dropped, and true is returned for every code. The forwarding matches MyOnInfoListener and
 * MyTempOnInfoListener, so a client gets the same events whichever player raised them.
 */
package gg.gk.java.android.gkmediaplayer;

import android.media.MediaPlayer;

import com.belvodex.tvbox.utils.u;

class GMediaPlayer$MySeekOnInfoListener implements MediaPlayer.OnInfoListener {
        final GMediaPlayer mGMediaPlayer;

        GMediaPlayer$MySeekOnInfoListener(GMediaPlayer player) {
            mGMediaPlayer = player;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what,int extra){
            switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                u.a("MySeekOnInfoListener>>start==" + what);
                if (mGMediaPlayer.mOnInfoListener != null) {
                    mGMediaPlayer.mOnInfoListener.onInfo(mGMediaPlayer,MediaPlayer.MEDIA_INFO_BUFFERING_START, extra);
                }
                break;
            case 802:
                u.a("MySeekOnInfoListener>>update==" + what);
                if (mGMediaPlayer.mOnInfoListener != null) {
                    mGMediaPlayer.mOnInfoListener.onInfo(mGMediaPlayer,802, extra);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                u.a("MySeekOnInfoListener>>end==" + what);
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
