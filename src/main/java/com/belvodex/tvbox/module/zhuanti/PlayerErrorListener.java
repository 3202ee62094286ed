/*
 * Always returns true after asking the activity for a delayed preview; what and extra are ignored,
 * so every error is handled the same way.
 */
package com.belvodex.tvbox.module.zhuanti;

import com.evlarix.fqplayer.GMediaPlayer;

/** The preview cannot play: the screen moves on to the next item after its wait. */
class PlayerErrorListener implements GMediaPlayer.OnErrorListener {
    private final ZhuanTiMainActivity activity;

    PlayerErrorListener(ZhuanTiMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(GMediaPlayer gmp, int what, int extra) {
        activity.delayPlayPreview();
        return true;
    }
}
