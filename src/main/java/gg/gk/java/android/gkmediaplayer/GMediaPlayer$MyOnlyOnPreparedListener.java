/*
 * Prepared hook for platform players in hardware-only mode, active only while
 * isOnlyHardwareDecoding is set. Unlike the chained listener, it never calls setNextMediaPlayer.
 * When isSeekTo marks a pending switch, it makes mpTemp the live player by hand, starts it,
 * applies any stored seek offset and clears the flag. At index 0, the live player's prepare
 * instead does the first-time setup and tells the client it is prepared.
 */
package gg.gk.java.android.gkmediaplayer;

import android.media.MediaPlayer;

import com.belvodex.tvbox.utils.u;

class GMediaPlayer$MyOnlyOnPreparedListener implements MediaPlayer.OnPreparedListener {
        final GMediaPlayer mGMediaPlayer;

        GMediaPlayer$MyOnlyOnPreparedListener(GMediaPlayer player) {
            mGMediaPlayer = player;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            u.c("GMediaPlayer", "MyOnlyOnPreparedListener---->硬解准备好");
            u.c("GMediaPlayer", "MyOnlyOnPreparedListener---->"+GMediaPlayer.isJellyBeanOrLater());
            u.c("GMediaPlayer", "MyOnlyOnPreparedListener---->isSeekTo="+mGMediaPlayer.isSeekTo);
            if (mGMediaPlayer.isOnlyHardwareDecoding) {//mp 如果是硬解碼，才給硬解碼赋值
                mGMediaPlayer.isHardwareDecoding = true;
                if(mGMediaPlayer.isSeekTo){//mPostion++ 但是还没有播下一個
                    // mPosition is advanced before the swap, so that it indexes the entry mpTemp
                    // plays.
                    mGMediaPlayer.mPosition++;
                    mGMediaPlayer.mAOSPMediaPlayer = mGMediaPlayer.mpTemp;
                    //默認當前播放器。否則seekTo、setNextDataResouce是對上一個Player進行操作的
                    mGMediaPlayer.mAOSPMediaPlayer.start();
                    if(mGMediaPlayer.mSurfaceHolder != null){
                        mGMediaPlayer.setDisplay(mGMediaPlayer.mSurfaceHolder);
                    }
                    // A stored offset of 0 means start from the beginning, so no seek is issued;
                    // 15000 would seek 15 s into the new entry.
                    if(mGMediaPlayer.mAospSeekMsec != 0)
                        mGMediaPlayer.mAOSPMediaPlayer.seekTo(mGMediaPlayer.mAospSeekMsec);
                    // Clearing the flag keeps a later prepare from being taken as another switch.
                    mGMediaPlayer.isSeekTo = false;
                }else if(mGMediaPlayer.mPosition == 0){
                    // With no pending switch at index 0, only the live player's prepare sets the
                    // surface, the duration and the state; a prepared mpTemp is only noted.
                    if(mp.equals(mGMediaPlayer.mAOSPMediaPlayer)){

                        u.a("MyOnlyOnPreparedListener--->>mp.equals(mAOSPMediaPlayer)");
                        if(mGMediaPlayer.mSurfaceHolder != null){
                            mGMediaPlayer.setDisplay(mGMediaPlayer.mSurfaceHolder);
                        }
                        //判断是否第一次获取duration
                        if (mGMediaPlayer.isFirstGetDuration) {
                            mGMediaPlayer.isFirstGetDuration = false;
                            mGMediaPlayer.getItemVideoDurationFromNative();
                        }
                        // mStates is set before the client callback, so the callback already
                        // observes Prepared.
                        mGMediaPlayer.mStates = GMediaPlayer$States.Prepared;
                        if(mGMediaPlayer.mOnPreparedListener != null){
                            mGMediaPlayer.mOnPreparedListener.onPrepared(mGMediaPlayer);
                        }
                    }else if(mp.equals(mGMediaPlayer.mpTemp) ){
                        u.c("GMediaPlayer", "MyOnPreparedListener---->mPosition="+mGMediaPlayer.mPosition);
                        u.c("GMediaPlayer", "MyOnPreparedListener---->mPosition="+mGMediaPlayer.mPosition);
                    }
                }else if(mGMediaPlayer.mPosition<mGMediaPlayer.mVideoItem.getItems().size()-1){
                }
            }

        }
    }
