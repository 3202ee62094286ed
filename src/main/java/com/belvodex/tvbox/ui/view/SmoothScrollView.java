/*
 * A ScrollView whose smoothScrollTo moves by a relative distance through its own Scroller, taking
 * 1.5 ms per pixel. computeScroll steps that scroller each frame, and onMeasure takes the full
 * size the parent offers.
 */
package com.belvodex.tvbox.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.Scroller;

public class SmoothScrollView extends ScrollView {

    private Scroller mScroller;

    public SmoothScrollView(Context context) {
        super(context);
        mScroller = new Scroller(context);
    }

    public SmoothScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public void smoothScrollTo(int y) {
        if (mScroller != null) {
            // For y = 400 the scroll lasts 600 ms, using the Scroller's default interpolator.
            mScroller.startScroll(0, getScrollY(), 0, y, (int)(Math.abs(y) * 1.5));
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }
}
