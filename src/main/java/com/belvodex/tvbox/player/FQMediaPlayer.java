/*
 * Wraps an Android MediaPlayer and tracks its lifecycle in a States value. The state starts as
 * null, so isPlaying reports false until something assigns a state. release() tears the player
 * down, drops the reference and ends in End. Calling release() again finds mediaPlayer null, so it
 * only sets End again.
 */
package com.belvodex.tvbox.player;

import android.media.MediaPlayer;

import com.belvodex.tvbox.utils.LogUtils;

public class FQMediaPlayer {
    private MediaPlayer mediaPlayer;
    private States state;

    /**
     * The long disjunction is true whenever the final check is, so the result is true only in
     * Started; Paused, Prepared and a null state all give false.
     */
    public boolean isPlaying() {
        return (state == States.Idle
                || state == States.Initialized //after setting path
                || state == States.Prepared //after preparing(and before start or stop)
                || state == States.Started //running
                || state == States.Paused //may start again or stop
                || state == States.Stopped //may start again by preparing
                || state == States.PlaybackCompleted
                ) && (state == States.Started);
    }
    
    public void release() {
        LogUtils.i("HomePageView", "release() mStates = " + state);
        if (mediaPlayer != null) {
            try {
                // Any exception from reset or release is discarded, so the reference is still
                // cleared and the state still becomes End.
                mediaPlayer.reset();
                mediaPlayer.release();
            }
            catch (Exception e) {
            }
            mediaPlayer = null;
        }
        // End is set even when no MediaPlayer existed.
        state = States.End;
        LogUtils.i("HomePageView", "release()");
    }
    
    enum States {
        Idle,
        Initialized,
        Prepared,
        Started,
        Paused,
        Stopped,
        PlaybackCompleted,
        Error,
        End;
    };
}
