/*
 * Player lifecycle states; EventHandler reads Started and Paused, writes PlaybackCompleted.
 */
package gg.gk.java.android.gkmediaplayer;

enum States {
    Idle,
    Initialized, Prepared, Started, Paused, Stopped, PlaybackCompleted, Error, End;
}
