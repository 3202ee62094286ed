/*
 * Error callback; returning true stops EventHandler calling completion afterwards.
 */
package gg.gk.java.android.gkmediaplayer;

public interface OnErrorListener {

    boolean onError(GKMediaPlayer mp, int what, int extra);
}
