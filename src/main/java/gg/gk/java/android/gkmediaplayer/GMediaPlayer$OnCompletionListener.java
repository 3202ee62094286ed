/*
 * Client callback fired when playback ends, with the GMediaPlayer as the source.
 */
package gg.gk.java.android.gkmediaplayer;

public interface GMediaPlayer$OnCompletionListener {
    /**
     * 播放完成回调
     */
    void onCompletion(GMediaPlayer mp);
}
