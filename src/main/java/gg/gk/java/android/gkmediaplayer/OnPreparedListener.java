/*
 * Callback that receives the player once preparation completes.
 */
package gg.gk.java.android.gkmediaplayer;

public interface OnPreparedListener {

    void onPrepared(GKMediaPlayer mp);
}
