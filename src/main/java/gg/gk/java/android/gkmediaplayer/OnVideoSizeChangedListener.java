/*
 * Callback reporting the video width and height for the player.
 */
package gg.gk.java.android.gkmediaplayer;

public interface OnVideoSizeChangedListener {

    void onVideoSizeChanged(GKMediaPlayer mp, int width, int height);
}
