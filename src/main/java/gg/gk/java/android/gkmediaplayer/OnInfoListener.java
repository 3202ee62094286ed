/*
 * Callback receiving info codes and extras; EventHandler ignores its result.
 */
package gg.gk.java.android.gkmediaplayer;

public interface OnInfoListener {

    boolean onInfo(GKMediaPlayer mp, int what, int extra);
}
