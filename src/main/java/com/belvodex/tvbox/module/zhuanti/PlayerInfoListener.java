/*
 * Compares the player's info codes with Android MediaPlayer's buffering constants, so buffering
 * start shows the activity's bar and buffering end hides it; any other code changes nothing, and
 * the method always returns false.
 */
package com.belvodex.tvbox.module.zhuanti;

import android.media.MediaPlayer;
import android.view.View;

import com.evlarix.fqplayer.GMediaPlayer;

/** The preview's progress bar shows while the player buffers. */
class PlayerInfoListener implements GMediaPlayer.OnInfoListener {
    private final ZhuanTiMainActivity activity;

    PlayerInfoListener(ZhuanTiMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onInfo(GMediaPlayer gmp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            activity.previewProgressBar.setVisibility(View.VISIBLE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // GONE rather than INVISIBLE, so the hidden bar takes no room in the layout.
            activity.previewProgressBar.setVisibility(View.GONE);
        }
        return false;
    }
}
