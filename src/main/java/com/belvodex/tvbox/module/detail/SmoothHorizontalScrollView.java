/*
 * Drives its own Scroller rather than the built-in smooth scroll: smoothScrollTo starts a run and
 * invalidates, and each redraw's computeScroll moves the view to the Scroller's current x until
 * the run ends, then falls back to the parent's handling.
 */
package com.belvodex.tvbox.module.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

/**
 * The detail page's horizontal scroller (the details, then the related row).
 */
public class SmoothHorizontalScrollView extends HorizontalScrollView {

	private Scroller mScroller;

	public SmoothHorizontalScrollView(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public SmoothHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	/**
	 * x is relative to the current scroll. The duration is 1.5 ms per pixel, as in the vertical
	 * SmoothScrollView.
	 */
	public void smoothScrollTo(int x) {
		if (mScroller != null) {
			// Example: x = 200 scrolls 200 px further right over 300 ms; a negative x scrolls left
			// by the same rule, and x = 0 gives a zero-length run that ends at once.
			mScroller.startScroll(getScrollX(), 0, x, 0, (int) (Math.abs(x) * 1.5));
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller != null && mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			invalidate();
		} else {
			super.computeScroll();
		}
	}
}
