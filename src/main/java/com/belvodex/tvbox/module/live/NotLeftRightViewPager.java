/*
 * A ViewPager whose executeKeyEvent always returns false, so the pager never pages on arrow keys
 * itself.
 */
package com.belvodex.tvbox.module.live;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class NotLeftRightViewPager extends ViewPager {
    public NotLeftRightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        return false;
    }
}
