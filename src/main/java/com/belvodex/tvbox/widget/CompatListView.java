/*
 * A ListView with the same focus-dependent touch-mode reporting as the grid above on API 19 and
 * above, which also reports every DPAD_DOWN event as handled.
 */
package com.belvodex.tvbox.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ListView;

public class CompatListView extends ListView {

    public CompatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CompatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatListView(Context context) {
        super(context);
    }

    @Override
    public boolean isInTouchMode() {
        if (Build.VERSION.SDK_INT >= 19) {
            if (hasFocus()) {
                return super.isInTouchMode();
            }
            return true;
        }
        return super.isInTouchMode();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = super.dispatchKeyEvent(event);
        // The list still processes the key first, but returning true even when it could not move,
        // such as at the last row, marks the event consumed for ancestors.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            result = true;
        }
        return result;
    }
}
