/*
 * Only hides the activity's progress bar, which the info listener shows when buffering starts; the
 * player keeps whatever play state it had before the seek.
 */
package com.belvodex.tvbox.module.zhuanti;

import android.view.View;

import com.evlarix.fqplayer.GMediaPlayer;

/** A seek has landed: the preview shows again without its progress bar. */
class PlayerSeekListener implements GMediaPlayer.OnSeekCompleteListener {
    private final ZhuanTiMainActivity activity;

    PlayerSeekListener(ZhuanTiMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSeekComplete(GMediaPlayer gmp) {
        activity.previewProgressBar.setVisibility(View.GONE);
    }
}
