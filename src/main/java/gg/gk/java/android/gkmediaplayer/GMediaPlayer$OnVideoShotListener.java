/*
 * Pair of client callbacks that bracket a screenshot: begin, then end.
 */
package gg.gk.java.android.gkmediaplayer;

public interface GMediaPlayer$OnVideoShotListener {

    /**
     * 开始截屏
     */
     void beginVideoShot();

    /**
     * 结束截屏
     */
     void endVideoShot();
}
