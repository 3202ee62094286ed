/*
 * Lays its children side by side, the first forced to the menu width, and shows or hides that menu
 * by scrolling horizontally. scrollX 0 shows the menu; scrollX equal to the menu width shows the
 * next child. mCurrentScreen records which is meant: snapToScreen animates between them,
 * setToScreen jumps, and onMeasure reapplies the hidden offset. Touches are never intercepted, and
 * all that reach this view are consumed here.
 */
package com.belvodex.tvbox.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.utils.LogUtils;

/**
 * 左侧menu，右侧有Grid或者其他控件的View
 * 
 */
public class MenuScrollLayout extends RelativeLayout {
	private static final String TAG = "MenuScrollLayout";

	/**
	 * Quintic ease-out: (t − 1)^5 + 1, so t = 0.5 gives 0.96875 and most of the distance is
	 * covered early. The override replaces the accelerate-decelerate curve entirely.
	 */
	private static final Interpolator sInterpolator = new AccelerateDecelerateInterpolator() {
		public float getInterpolation(float input) {
			input -= 1.0f;
			return input * input * input * input * input + 1;
		}
	};

	private Scroller mScroller = new Scroller(getContext(), sInterpolator);

	private int mMenuWidth = getResources().getDimensionPixelOffset(
			R.dimen.d430);

	public MenuScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MenuScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// childlefts collects the right edge of each placed child, so child 1 starts at
		// mMenuWidth; GONE children take no space.
		int childlefts = 0;
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				int childWidth = childView.getMeasuredWidth();
				int height = childView.getMeasuredHeight();
				// 第一个子View为menu按钮列表 特殊初始化
				if (i == 0) {
					childWidth = mMenuWidth;
				}

				childView.layout(childlefts, 0, childlefts + childWidth, height);
				childlefts += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (i == 0) {
				this.getChildAt(i).measure(
						MeasureSpec.makeMeasureSpec(mMenuWidth,
								MeasureSpec.EXACTLY), heightMeasureSpec);
			} else {
				// Later children get this layout's own specs, so child 1 is as wide as the layout
				// and comes fully into view when scrolled by mMenuWidth.
				this.getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
			}
		}
		// 第一次进来 menu不需要移动 如果已经打开过 这里需要时scrollered
		if (!isMenuScreen()) {
			// Pins scrollX to mMenuWidth whenever the current screen is not 0, so the hidden state
			// holds through each measure pass.
			this.scrollTo(mMenuWidth, 0);
		}
	}

	public boolean isMenuScreen() {
		return mCurrentScreen == DEFAULT_SCREEN;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claiming every touch keeps events that reach this view from passing on to its parent.
		return true;
	}

	private OnMenuScreenChangeListener mListener;

	public void setOnMenuScreenChangeListener(
			OnMenuScreenChangeListener listener) {
		mListener = listener;
	}

	/**
	 * 获取当前显示的child
	 */
	private int mCurrentScreen;
	private final int DEFAULT_SCREEN = 0;

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	public void setToScreen(int whichScreen) {
		// Clamped to a valid child index; jumps without animation and without telling the
		// listener.
		mCurrentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(isMenuScreen() ? 0 : mMenuWidth, 0);
	}

	/**
	 * 滚动到指定child
	 */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// Nothing moves when the scroll already equals whichScreen × width.
		if (getScrollX() != (whichScreen * getWidth())) {
			int delta = 0;
			// For the last child the distance is always mMenuWidth; otherwise it is the distance
			// to whichScreen × width. With two children and the menu showing, snapToScreen(1)
			// moves by +mMenuWidth, and snapToScreen(0) from mMenuWidth moves by −mMenuWidth.
			if (whichScreen == (this.getChildCount() - 1)
					&& this.getChildCount() > 0) {
				delta = mMenuWidth;
			} else {
				delta = (whichScreen * getWidth()) - getScrollX();
			}
			LogUtils.log(TAG, "dx = " + delta);
			LogUtils.log(TAG, "getScrollX() = " + getScrollX());
			// Starts only from a resting position, so calls made during an animation are ignored.
			// The listener receives isMenuScreen() before mCurrentScreen changes, which is the
			// state being left.
			if (getScrollX() == 0 || getScrollX() == mMenuWidth) {
				if (mListener != null) {
					mListener.onMenuScreenChanged(isMenuScreen());
				}
				// 滚动时长为滚动距离的两倍
				mScroller.startScroll(getScrollX(), 0, delta, 0,
						Math.abs(delta) * 2);
				// Updated as the animation starts, so isMenuScreen reflects the target at once;
				// with a 430 px delta the scroll runs 860 ms.
				mCurrentScreen = whichScreen;
				invalidate();
			}
		}
	}

	/**
	 * Returns true when it asked to leave the menu and false when it asked to show it; either
	 * request is dropped mid-animation.
	 */
	public boolean toggle() {
		if (isMenuScreen()) {
			snapToScreen(1);
			return true;
		}
		snapToScreen(0);
		return false;
	}

	/**
	 * menu页收缩
	 */
	public void collapseMenu() {
		if (isMenuScreen()) {
			this.snapToScreen(1);
		}
	}

	/**
	 * menu页展开
	 */
	public void expandMenu() {
		if (!isMenuScreen()) {
			this.snapToScreen(0);
		}
	}

	/**
	 * 左侧menu变化监听接口
	 * 
	 */
	public interface OnMenuScreenChangeListener {
		void onMenuScreenChanged(boolean isMenuVisible);
	}

}
