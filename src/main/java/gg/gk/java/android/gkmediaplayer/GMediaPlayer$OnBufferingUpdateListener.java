/*
 * Client callback for buffering progress; the relay listeners call only onBufferingUpdate, passing
 * the percent unchanged.
 */
package gg.gk.java.android.gkmediaplayer;

public interface GMediaPlayer$OnBufferingUpdateListener {
    /**
     * 缓冲更新中回调
     */
    void onBufferingUpdate(GMediaPlayer mp, int percent);

    /**
     * 缓冲开始回调
     */
    void onBeginingUpdate(GMediaPlayer mp,int percent);

    /**
     * 缓冲结束回调
     */
    void onEndingUpdate(GMediaPlayer mp, int percent);
}
