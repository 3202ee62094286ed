/*
 * Callback reporting a buffering percent plus a second status value.
 */
package gg.gk.java.android.gkmediaplayer;

public interface OnBufferingUpdateListener {

    void onBufferingUpdate(GKMediaPlayer mp, int percent, int statstate);
}
