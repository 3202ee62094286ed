/*
 * Client callback reporting a player's new video width and height.
 */
package gg.gk.java.android.gkmediaplayer;

public interface GMediaPlayer$OnVideoSizeChangedListener {

    /**
     * 视频size有变化
     */
    void onVideoSizeChanged(GMediaPlayer mp, int width, int height);
}
