/*
 * Grid whose touch-mode check, on KitKat and later, reports true whenever the grid does not hold
 * focus. With focus, or on older releases, the framework's own value is returned.
 */
package com.belvodex.tvbox.ui.view;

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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (hasFocus()) {
                return super.isInTouchMode();
            }

            // hasFocus also counts focus on any child, so this branch is reached only when focus
            // is wholly outside the grid.
            return true;
        }
        else {
            return super.isInTouchMode();
        }
    }
}
