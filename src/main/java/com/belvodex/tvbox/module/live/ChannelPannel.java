/*
 * Side panel that slides in on show and out on hide, and schedules message 1 on its handler 5000
 * ms ahead as the pending hide timer. Its key handling follows the same pattern as the auto-hide
 * layout. Back or Escape hide the panel on release and never reach its children. Every other key
 * reschedules the timer and is dispatched normally.
 */
package com.belvodex.tvbox.module.live;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.utils.LogUtils;

public class ChannelPannel extends LinearLayout {

    private Handler hideHandler = new PannelHideHandler(this);


    /**
     * Field initializers run after the LinearLayout constructor, so getContext() is already set
     * when these animations load; each instance loads its own pair.
     */
    private Animation slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);

    private Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);

    public ChannelPannel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChannelPannel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelPannel(Context context) {
        this(context, null);
    }

    // Back/Escape hide the panel on key release; any other key restarts the hide timer.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean rt = true;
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
                // The delay is a fixed 5000 ms here, so the panel stays up for as long as the user
                // keeps pressing keys within that window.
                hideHandler.sendEmptyMessageDelayed(1, 5000);
                rt = super.dispatchKeyEvent(event);
                break;
        }
        return rt;
    }

    public void hide() {
        // The slide-out animation starts just before the view becomes GONE; calling hide when
        // already GONE neither animates nor logs.
        if (getVisibility() != View.GONE) {
            hideHandler.removeMessages(1);
            this.startAnimation(slideOutAnimation);
            setVisibility(View.GONE);
            LogUtils.log("AutoHideLinearLayout", "hide");
        }
    }


    public void show() {
        // Unlike AutoHideLinearLayout.show, no focus is requested here; the timer restarts even
        // when the panel is already visible.
        hideHandler.removeMessages(1);
        hideHandler.sendEmptyMessageDelayed(1, 5000);
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            this.startAnimation(slideInAnimation);
        }
    }
}
