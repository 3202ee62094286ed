/*
 * Callback that receives the player when playback completes.
 */
package gg.gk.java.android.gkmediaplayer;

public interface OnCompletionListener {

    void onCompletion(GKMediaPlayer mp);
}
