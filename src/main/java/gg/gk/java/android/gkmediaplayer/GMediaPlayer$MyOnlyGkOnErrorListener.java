/*
 * Error hook for the GKMediaPlayer path: every error goes to the owner's mOnErrorListener with
 * what and extra replaced by 0, and true is returned.
 */
package gg.gk.java.android.gkmediaplayer;

class GMediaPlayer$MyOnlyGkOnErrorListener implements GKMediaPlayer$OnErrorListener {
        final GMediaPlayer mGMediaPlayer;

        GMediaPlayer$MyOnlyGkOnErrorListener(GMediaPlayer player) {
            mGMediaPlayer = player;
        }

        @Override
        public boolean onError(GKMediaPlayer mp, int what, int extra) {
            if (mGMediaPlayer.mOnErrorListener != null) {
                mGMediaPlayer.mOnErrorListener.onError(mGMediaPlayer, 0, 0);
            }
            return true;
        }

    }
