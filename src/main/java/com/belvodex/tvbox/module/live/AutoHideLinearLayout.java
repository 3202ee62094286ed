/*
 * Linear layout that shows itself on demand and is hidden after a period without key input, with
 * message 1 on its handler acting as the pending hide timer. show makes it visible, focuses it and
 * schedules that message. Each key other than Back passes through and reschedules the message.
 * Back or Escape, and hide itself, make the layout GONE and drop any pending message. The delay is
 * 5000 ms unless setHideDelay changes it.
 */
package com.belvodex.tvbox.module.live;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.belvodex.tvbox.utils.LogUtils;

/**
 * 自动隐藏的线性布局
 */
public class AutoHideLinearLayout extends LinearLayout {

    /**
     * Built with this view; message code 1 is the only message this class posts to it or removes
     * from it.
     */
    private Handler hideHandler = new AutoHideHandler(this);

    private int hideDelayMs = 5000;

    public AutoHideLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoHideLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoHideLinearLayout(Context context) {
        this(context, null);
    }

    // Back/Escape hide the layout on key release; any other key restarts the hide timer.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean rt = true;
        // Back and Escape never reach super, so children never see them and both press and release
        // are consumed; only the release hides the layout.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                switch (event.getAction()) {

                    case KeyEvent.ACTION_UP:
                        hide();
                        break;
                    default:
                        break;
                }
                break;
            default:
                hideHandler.removeMessages(1);
                hideHandler.sendEmptyMessageDelayed(1, hideDelayMs);
                rt = super.dispatchKeyEvent(event);
                break;
        }
        return rt;
    }

    public void hide() {
        // Removing message 1 first leaves no timer pending once the layout is gone; calling hide
        // when already GONE does nothing.
        if (getVisibility() != View.GONE) {
            hideHandler.removeMessages(1);
            setVisibility(View.GONE);
            LogUtils.log("AutoHideLinearLayout", "hide");
        }
    }


    public void show() {
        // The timer restarts on every call, even when the layout is already visible; focus is
        // requested only on the change to VISIBLE.
        hideHandler.removeMessages(1);
        hideHandler.sendEmptyMessageDelayed(1, hideDelayMs);
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            requestFocus();
        }
    }

    /**
     * Only affects messages posted later; a message already pending keeps the delay it was sent
     * with.
     */
    public void setHideDelay(int delay) {
        hideDelayMs = delay;
    }
}
