/*
 * Prepared hook for GKMediaPlayer instances that acts only while isOnlySoftwareDecoding is set. It
 * mirrors the chained platform flow: mGkMediaPlayer is the live player, and mpGKTemp is linked
 * behind it with setNextMediaPlayer.
 */
package gg.gk.java.android.gkmediaplayer;

import com.belvodex.tvbox.utils.u;

class GMediaPlayer$MyOnlyGkOnPreparedListener implements GKMediaPlayer$OnPreparedListener {
        final GMediaPlayer mGMediaPlayer;

        GMediaPlayer$MyOnlyGkOnPreparedListener(GMediaPlayer player) {
            mGMediaPlayer = player;
        }

        @Override
        public void onPrepared(GKMediaPlayer mp) {
            System.out.println("软解码成功...");
            if(mGMediaPlayer.isOnlySoftwareDecoding){
                mGMediaPlayer.isHardwareDecoding = false;
                // With isSeekTo set, the only step is linking mpGKTemp; unlike the platform path,
                // mPosition is not advanced here.
                if(mGMediaPlayer.isSeekTo){
                    mGMediaPlayer.mGkMediaPlayer.setNextMediaPlayer(mGMediaPlayer.mpGKTemp);
                }else if(mGMediaPlayer.mPosition == 0){
                    if(mp.equals(mGMediaPlayer.mGkMediaPlayer)){
                        if(mGMediaPlayer.mSurfaceHolder != null){
                            mGMediaPlayer.setDisplay(mGMediaPlayer.mSurfaceHolder);
                        }
                        //判断是否第一次获取duration
                        if (mGMediaPlayer.isFirstGetDuration) {
                            mGMediaPlayer.isFirstGetDuration = false;
                            mGMediaPlayer.getItemVideoDurationFromNative();
                        }
                        // The client hears Prepared before setNextDataResource is called for the
                        // next entry.
                        mGMediaPlayer.mStates = GMediaPlayer$States.Prepared;
                        u.c("mStates", "check----->"+mGMediaPlayer.mStates);
                        if (mGMediaPlayer.mOnPreparedListener != null) {
                            mGMediaPlayer.mOnPreparedListener.onPrepared(mGMediaPlayer);
                        }
                        mGMediaPlayer.setNextDataResource();
                    }else if(mp.equals(mGMediaPlayer.mpGKTemp) ){
                        mGMediaPlayer.mGkMediaPlayer.setNextMediaPlayer(mGMediaPlayer.mpGKTemp);
                    }
                }else if(mGMediaPlayer.mPosition<mGMediaPlayer.mVideoItem.getItems().size()-1){
                    mGMediaPlayer.mGkMediaPlayer.setNextMediaPlayer(mGMediaPlayer.mpGKTemp);
                }
            }

        }

    }
