/*
 * Hides the bar, sets the activity's playerStarted flag and then starts the same player that
 * reported ready; the flag is set before start, so it is already true when playback begins.
 */
package com.belvodex.tvbox.module.zhuanti;

import android.view.View;

import com.evlarix.fqplayer.GMediaPlayer;

/** The preview is ready: it starts and its progress bar goes. */
class PlayerPreparedListener implements GMediaPlayer.OnPreparedListener {
    private final ZhuanTiMainActivity activity;

    PlayerPreparedListener(ZhuanTiMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(GMediaPlayer gmp) {
        activity.previewProgressBar.setVisibility(View.GONE);
        activity.playerStarted = true;
        gmp.start();
    }
}
