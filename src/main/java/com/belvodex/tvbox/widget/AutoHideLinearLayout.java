/*
 * A LinearLayout that hides itself by setting GONE after a period with no key input, using a
 * Handler bound to the constructing thread's looper as the timer. show() makes it visible, takes
 * focus and arms a delayed hide message. Each non-Back key dispatched through it re-arms that
 * message, so the countdown restarts on every key, while releasing Back or Escape hides it at
 * once. hide() cancels any pending message, so a later show() starts a fresh countdown.
 */
package com.belvodex.tvbox.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class AutoHideLinearLayout extends LinearLayout {

    private static final int WHAT_HIDE = 1;
    /**
     * 5 * 1000 = 5000 ms, the delay used until setHideTime changes it.
     */
    private static final int DEFUALT_HIDE_TIME = 5 * 1000;
    private int mHideTime;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_HIDE:
                hide();
                break;
            }
        }
    };

    public AutoHideLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHideTime = DEFUALT_HIDE_TIME;
    }

    public AutoHideLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoHideLinearLayout(Context context) {
        this(context, null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Staying true for Back and Escape consumes both their down and up events here, so
        // children never see them; only the up event hides the layout.
        boolean res = true;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_ESCAPE:
        case KeyEvent.KEYCODE_BACK:
            switch (event.getAction()) {
            case KeyEvent.ACTION_UP:
                hide();
                break;
            }
            break;
        default: {
            // Removing before re-sending restarts the countdown from this key: with 5000 ms, a key
            // at 3 s moves the hide from 5 s to 8 s.
            mHandler.removeMessages(WHAT_HIDE);
            mHandler.sendEmptyMessageDelayed(WHAT_HIDE, mHideTime);
            res = super.dispatchKeyEvent(event);
        }
        }
        return res;
    }

    public void hide() {
        if (getVisibility() != GONE) {
            mHandler.removeMessages(WHAT_HIDE);
            setVisibility(GONE);
        }
    }

    public void show() {
        mHandler.removeMessages(WHAT_HIDE);
        mHandler.sendEmptyMessageDelayed(WHAT_HIDE, mHideTime);

        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            requestFocus();
        }
    }

    /**
     * Value is in milliseconds and only applies the next time the timer is armed; a message
     * already pending keeps its old delay.
     */
    public void setHideTime(int hideTime) {
        mHideTime = hideTime;
    }
}
