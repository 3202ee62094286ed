/*
 * Client callback reporting playback progress in msec for the given player.
 */
package gg.gk.java.android.gkmediaplayer;

public interface GMediaPlayer$OnPositionChangeListener {
    /**
     * 播放进度
     */
     void onPlayPositionChanged(GMediaPlayer mp, int msec);
}
