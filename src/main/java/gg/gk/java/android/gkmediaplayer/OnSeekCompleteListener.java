/*
 * Callback that receives the player when a seek finishes.
 */
package gg.gk.java.android.gkmediaplayer;

public interface OnSeekCompleteListener {

    void onSeekComplete(GKMediaPlayer mp);
}
