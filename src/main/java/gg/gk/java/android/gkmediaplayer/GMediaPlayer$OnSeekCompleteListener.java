/*
 * Client callback that MyOnSeekCompleteListener calls after a platform seek completes.
 */
package gg.gk.java.android.gkmediaplayer;

public interface GMediaPlayer$OnSeekCompleteListener {

    /**
     * 跳转完毕回调
     */
     void onSeekComplete(GMediaPlayer  mp);}
