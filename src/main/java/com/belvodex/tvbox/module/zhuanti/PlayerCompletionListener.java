/*
 * Reads the activity's adapter when the preview ends, so an event that comes before there is an
 * adapter is ignored; otherwise the grid's selection moves on, or on the last item nothing
 * changes.
 */
package com.belvodex.tvbox.module.zhuanti;

import com.evlarix.fqplayer.GMediaPlayer;

/** The preview has ended: the next item becomes current and its preview plays. */
class PlayerCompletionListener implements GMediaPlayer.OnCompletionListener {
    private final ZhuanTiMainActivity activity;

    PlayerCompletionListener(ZhuanTiMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(GMediaPlayer gmp) {
        if (activity.adapter != null) {
            activity.adapter.playNext();
        }
    }
}
