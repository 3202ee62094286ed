/*
 * Error hook for platform players in hardware-only mode. An error with no usable item list, or at
 * index 0, goes to the owner's error listener with what and extra of 0. At a later index it calls
 * setSeekNextDataSource when the failing player is mSeekMediaPlayer, and setNextDataResource
 * otherwise, instead of reporting. It always returns true.
 */
package gg.gk.java.android.gkmediaplayer;

import android.media.MediaPlayer;

import com.belvodex.tvbox.utils.u;

class GMediaPlayer$MyOnlyOnErrorListener implements MediaPlayer.OnErrorListener {
        final GMediaPlayer mGMediaPlayer;

        GMediaPlayer$MyOnlyOnErrorListener(GMediaPlayer player) {
            mGMediaPlayer = player;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            u.c("GMediaPlayer", "硬解碼失敗");
            // A null mVideoItem, a null list or an empty list all take the else branch and are
            // reported.
            if(mGMediaPlayer.mVideoItem != null && mGMediaPlayer.mVideoItem.getItems() != null && mGMediaPlayer.mVideoItem.getItems().size() > 0){
                // When mAOSPMediaPlayer is null, no listener is called and true is still returned.
                if(mGMediaPlayer.mAOSPMediaPlayer != null){
                    if (mGMediaPlayer.mPosition == 0) {//第一个失败
                        if(mGMediaPlayer.mOnErrorListener != null){
                            mGMediaPlayer.mOnErrorListener.onError(mGMediaPlayer, 0, 0);
                        }
                    }else{//seekTo失败，播一个请一个
                        try {
                            // isPlaying() on the live player picks the branch. It throws
                            // IllegalStateException on a released player, and the catch below
                            // turns that into a client error.
                            if(mGMediaPlayer.mAOSPMediaPlayer.isPlaying()){
                                if(mp.equals(mGMediaPlayer.mSeekMediaPlayer))
                                    mGMediaPlayer.setSeekNextDataSource();
                                else
                                    mGMediaPlayer.setNextDataResource();
                            }else{
                                //结束了
                                mGMediaPlayer.isSeekTo = true;
                                // isSeekTo was set just above, so a prepared handler that tests
                                // it, such as MyOnlyOnPreparedListener, advances mPosition and
                                // swaps players.
                                if(mp.equals(mGMediaPlayer.mSeekMediaPlayer))
                                    mGMediaPlayer.setSeekNextDataSource();
                                else
                                    mGMediaPlayer.setNextDataResource();
                            }
                        } catch (Exception e) {
                            // Any exception from the recovery calls is printed and then reported,
                            // so a failed recovery still reaches the client as an error.
                            e.printStackTrace();
                            //播放错误也要执行这个
                            if(mGMediaPlayer.mOnErrorListener != null){
                                mGMediaPlayer.mOnErrorListener.onError(mGMediaPlayer, 0, 0);
                            }
                        }
                    }
                }
            }else{
                if(mGMediaPlayer.mOnErrorListener != null){
                    mGMediaPlayer.mOnErrorListener.onError(mGMediaPlayer, 0, 0);
                }
            }
            return true;
        }

    }
