/*
 * Prepared hook for platform players in chained mode, where the live player mAOSPMediaPlayer and
 * the second player mpTemp take turns. The owner's isSeekTo flag and mPosition pick the branch.
 * Where isJellyBeanOrLater() holds, it links mpTemp with setNextMediaPlayer so mpTemp follows the
 * live player.
 */
package gg.gk.java.android.gkmediaplayer;

import android.media.MediaPlayer;

import com.belvodex.tvbox.utils.u;

class GMediaPlayer$MyOnPreparedListener implements MediaPlayer.OnPreparedListener {
        final GMediaPlayer mGMediaPlayer;

        GMediaPlayer$MyOnPreparedListener(GMediaPlayer player) {
            mGMediaPlayer = player;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            u.c("GMediaPlayer", "MyOnPreparedListener---->硬解准备好");
            u.c("GMediaPlayer", "MyOnPreparedListener---->"+GMediaPlayer.isJellyBeanOrLater());
            // A pending switch advances the index, then seeks the live player to the prePosition
            // entry's duration times 1000; for example, a duration of 30 gives seekTo(30000).
            if(mGMediaPlayer.isSeekTo){
                mGMediaPlayer.mPosition++;
                if(GMediaPlayer.isJellyBeanOrLater())
                    mGMediaPlayer.mAOSPMediaPlayer.setNextMediaPlayer(mGMediaPlayer.mpTemp);
                mGMediaPlayer.mAOSPMediaPlayer.seekTo(mGMediaPlayer.mVideoItem.getItems().get(mGMediaPlayer.prePosition).getItemDuration()*1000);//收尾(毫秒)
            }else if(mGMediaPlayer.mPosition == 0){
                // At index 0, the live player's prepare also runs check with hardTrueNum while
                // mCountNum is below 2, then requests the next entry; a prepared mpTemp is only
                // linked.
                if(mGMediaPlayer.mCountNum < 2 && mp.equals(mGMediaPlayer.mAOSPMediaPlayer)){
                    u.c("guess", "这个地方执行了两次");
                    mGMediaPlayer.check(mGMediaPlayer.hardTrueNum);
                }
                if(mp.equals(mGMediaPlayer.mAOSPMediaPlayer)){
                    mGMediaPlayer.setNextDataResource();
                }else if(mp.equals(mGMediaPlayer.mpTemp) ){
                    if(GMediaPlayer.isJellyBeanOrLater())
                        mGMediaPlayer.mAOSPMediaPlayer.setNextMediaPlayer(mGMediaPlayer.mpTemp);
                }
            }else if(mGMediaPlayer.mPosition<mGMediaPlayer.mVideoItem.getItems().size()-1){
                // Between the first and the last index only mpTemp is linked; at the last index
                // nothing follows it.
                if(GMediaPlayer.isJellyBeanOrLater())
                    mGMediaPlayer.mAOSPMediaPlayer.setNextMediaPlayer(mGMediaPlayer.mpTemp);
            }
        }
    }
