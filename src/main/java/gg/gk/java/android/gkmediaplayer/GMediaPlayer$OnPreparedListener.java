/*
 * Client callback that prepared handlers call after setting mStates to Prepared.
 */
package gg.gk.java.android.gkmediaplayer;

public interface GMediaPlayer$OnPreparedListener {
    /**
     * 准备完毕回调
     */
    void onPrepared(GMediaPlayer mp);
}
