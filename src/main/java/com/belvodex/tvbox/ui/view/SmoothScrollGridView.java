/*
 * Extends a grid that animates vertical scrolling with its own Scroller, draws the selected item
 * above its neighbours and measures its full content height. smoothScrollTo starts an animation
 * that computeScroll advances frame by frame.
 */
package com.belvodex.tvbox.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belvodex.tvbox.widget.CompatGridView;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.belvodex.tvbox.utils.LogUtils;
import com.belvodex.tvbox.utils.ScreenUtils;

public class SmoothScrollGridView extends CompatGridView {

	private Scroller mScroller;
	private int position = 0;
	private float rate = 1.0f;
	public SmoothScrollGridView(Context context) {
		super(context);
		setChildrenDrawingOrderEnabled(true);
		mScroller = new Scroller(context, new AccelerateInterpolator());
		rate = ScreenUtils.getRate();
		LogUtils.print("devlog", "rate = " + rate);
	}
	public SmoothScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
		// Unlike the one-argument constructor, which uses an accelerating curve, this constructor
		// decelerates.
		mScroller = new Scroller(context, new DecelerateInterpolator(1.5f));
		rate = ScreenUtils.getRate();
		LogUtils.print("devlog", "rate = " + rate);
	}


	public void smoothScrollTo(int deltaY) {
		if(mScroller != null)
		{
			LogUtils.print("devlog", "delt = " + deltaY);
			// deltaY is relative to the current scroll offset, and the duration scales with its
			// size: a deltaY of 300 with a rate of 1.5 runs for 450 ms.
			mScroller.startScroll(0, getScrollY(), 0, deltaY, (int)((Math.abs(deltaY)*rate)));
		}
	}

	@Override
	public void computeScroll() {
		// invalidate() schedules another draw, which calls computeScroll again until the scroller
		// finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST height with a very large bound lets the grid measure all its rows instead of
		// only the height its parent offers.
		int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, measureSpec);
	}

	@Override
	protected void setChildrenDrawingOrderEnabled(boolean enabled) {
			super.setChildrenDrawingOrderEnabled(enabled);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Swaps the selected child with the last drawing slot so it is drawn on top. With 5
		// children and the selection at visible index 2, the slots draw children 0, 1, 4, 3, 2. A
		// negative position keeps the normal order.
		position = getSelectedItemPosition() - getFirstVisiblePosition();
		if (position < 0)
			return i;

		if (i == childCount - 1) {
			if (position > i) {
				position = i;
			}
			return position;
		}

		if (i == position) {
			return childCount - 1;
		}
		return i;
	}


	public boolean isScrollingFinished() {
		return mScroller.isFinished();
	}
    @Override
    public void setSelection(int position) {
    	// Clamps the requested position to the last item, so with 10 items a request for 12
    	// becomes 9; negative values pass through unchanged.
    	position  = (position >= getCount() - 1) ? getCount() - 1 : position;
        super.setSelection(position);
    }
}
