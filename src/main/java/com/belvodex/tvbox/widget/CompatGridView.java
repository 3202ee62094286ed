/*
 * A GridView that, on API 19 and above, reports touch mode whenever neither it nor a descendant
 * has focus, and uses the normal touch-mode state only while it holds focus; below API 19 the
 * behaviour is unchanged.
 */
package com.belvodex.tvbox.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

public class CompatGridView extends GridView {

    public CompatGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CompatGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatGridView(Context context) {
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
}
