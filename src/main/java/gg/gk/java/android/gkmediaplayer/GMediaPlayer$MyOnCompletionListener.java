/*
 * Reacts when a platform MediaPlayer finishes, for a GMediaPlayer that plays the entries of
 * mVideoItem one after another. It reads and changes the owner's shared fields: mPosition (the
 * index into the item list), the live player mAOSPMediaPlayer and the second player mpTemp.
 * Depending on the index, it either ends playback and notifies mOnCompletionListener, or releases
 * the finished player, lets mpTemp take over and calls setNextDataResource for the next entry.
 */
package gg.gk.java.android.gkmediaplayer;

import android.media.MediaPlayer;

import com.belvodex.tvbox.utils.u;

class GMediaPlayer$MyOnCompletionListener implements MediaPlayer.OnCompletionListener {
    final GMediaPlayer mGMediaPlayer;

    GMediaPlayer$MyOnCompletionListener(GMediaPlayer player) {
        mGMediaPlayer = player;
    }

    @Override
    public void onCompletion(MediaPlayer mp){
        // isSetNextError is set by MyOnErrorListener when a player other than the live one fails.
        // It takes priority: only what=0, extra=0 is reported, and the players and mStates are
        // left untouched.
        if (mGMediaPlayer.isSetNextError) {
            if (mGMediaPlayer.mOnErrorListener != null) {
                u.c("GMediaPlayer", "myOnCompletion ---OnError");
                mGMediaPlayer.mOnErrorListener.onError(mGMediaPlayer, 0, 0);
            }
            return;
        }
        if(mGMediaPlayer.mPosition == 0){
            // Only this branch checks mVideoItem for null; the branches below read its list
            // directly, so they need it set.
            if(mGMediaPlayer.mVideoItem == null){
                mGMediaPlayer.mStates = GMediaPlayer$States.PlaybackCompleted;
                // With no item list the player is released at once, so mStates is already End, not
                // PlaybackCompleted, when the client is called.
                mGMediaPlayer.mAOSPMediaPlayer.release();
                mGMediaPlayer.mStates = GMediaPlayer$States.End;
                u.c("mStates", "MyOnCompletionListener-----"+mGMediaPlayer.mStates);
                if (mGMediaPlayer.mOnCompletionListener != null) {
                    mGMediaPlayer.mOnCompletionListener.onCompletion(mGMediaPlayer);
                }
            }else if(mGMediaPlayer.mVideoItem.getItems().size() > 1){
                mGMediaPlayer.mAOSPMediaPlayer.stop();
                mGMediaPlayer.mAOSPMediaPlayer.release();
                //jellybean 以下处理: nothing chained the pre-loaded player, so it takes over here
                if(!GMediaPlayer.isJellyBeanOrLater()){
                    // When isJellyBeanOrLater() is false, MyOnPreparedListener never linked mpTemp
                    // with setNextMediaPlayer, so it is assigned, started and given the surface
                    // here by hand.
                    mGMediaPlayer.mAOSPMediaPlayer = mGMediaPlayer.mpTemp;
                    mGMediaPlayer.mAOSPMediaPlayer.start();
                    if(mGMediaPlayer.mSurfaceHolder != null){
                        mGMediaPlayer.mAOSPMediaPlayer.setDisplay(mGMediaPlayer.mSurfaceHolder);
                    }
                }
                // isSeekTo=true and mAospSeekMsec=0 are set before setNextDataResource, so
                // prepared handlers that test isSeekTo take their switch branch.
                mGMediaPlayer.isSeekTo = true;
                mGMediaPlayer.mAospSeekMsec = 0;
                mGMediaPlayer.setNextDataResource();
            } else {
                // A single entry only reports completion; the player is not released, so mStates
                // stays PlaybackCompleted.
                mGMediaPlayer.mStates = GMediaPlayer$States.PlaybackCompleted;
                u.c("mStates", "MyOnCompletionListener-----"+mGMediaPlayer.mStates);
                if (mGMediaPlayer.mOnCompletionListener != null) {
                    mGMediaPlayer.mOnCompletionListener.onCompletion(mGMediaPlayer);
                }
            }
        } else if(mGMediaPlayer.mPosition==mGMediaPlayer.mVideoItem.getItems().size()-1){
            if(mGMediaPlayer.mPosition<mGMediaPlayer.mVideoItem.getItems().size()-1)
                mGMediaPlayer.mPosition++;
            // At the last index, e.g. mPosition 3 of 4 entries, the list is done and completion is
            // reported without swapping players.
            mGMediaPlayer.mStates = GMediaPlayer$States.PlaybackCompleted;
            u.c("mStates", "MyOnCompletionListener-----"+mGMediaPlayer.mStates);
            if (mGMediaPlayer.mOnCompletionListener != null) {
                mGMediaPlayer.mOnCompletionListener.onCompletion(mGMediaPlayer);
            }
        } else {
            u.c("GMediaPlayer", "MyOnCompletionListener-----"+mGMediaPlayer.mPosition);
            // Any other index, e.g. 1 of 4: the finished player is paused and released, then
            // mpTemp becomes the live player, gets the surface and starts.
            mGMediaPlayer.mAOSPMediaPlayer.pause();
            mGMediaPlayer.mAOSPMediaPlayer.release();
            mGMediaPlayer.mAOSPMediaPlayer = mGMediaPlayer.mpTemp;
            if(mGMediaPlayer.mSurfaceHolder != null){
                mGMediaPlayer.setDisplay(mGMediaPlayer.mSurfaceHolder);
            }
            mGMediaPlayer.mAOSPMediaPlayer.start();
            //jellybean 以下处理
            if(!GMediaPlayer.isJellyBeanOrLater()){
                mGMediaPlayer.mAOSPMediaPlayer.start();
                if(mGMediaPlayer.mSurfaceHolder != null){
                    mGMediaPlayer.mAOSPMediaPlayer.setDisplay(mGMediaPlayer.mSurfaceHolder);
                }
            }
            //下一次seekTo  播放
            if(mGMediaPlayer.mPosition<mGMediaPlayer.mVideoItem.getItems().size()-1){
                // The flags are set as at index 0, so the next entry is loaded through the same
                // switch path.
                mGMediaPlayer.isSeekTo = true;
                mGMediaPlayer.mAospSeekMsec = 0;
                mGMediaPlayer.setNextDataResource();
            }
        }
    }
}
