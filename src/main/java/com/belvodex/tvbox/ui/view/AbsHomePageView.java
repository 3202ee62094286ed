/*
 * Base view group for home pages. It lays out its children at their RelativeLayout margins and
 * scrolls its content sideways with a Scroller, driven by smoothScrollTo and computeScroll.
 * switchViewByFocusState enlarges or shrinks a tile and shows or hides its selection mark and
 * title when focus changes. Listener interfaces let an owner react when a focused item reaches the
 * left or right edge, moves down, or is clicked. Subclasses supply the focus and key handling they
 * declare.
 */
package com.belvodex.tvbox.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.model.CommendItem;
import com.belvodex.tvbox.utils.ViewAnimator;

/**
 * 主页面的父类
 *
 */
public abstract class AbsHomePageView extends ViewGroup implements
        View.OnFocusChangeListener, View.OnKeyListener {
    /**
     * Holds the animation started by smoothScrollTo, which computeScroll advances frame by frame;
     * isScrollingFinished reads its state.
     */
    private Scroller mScroller;
    protected OnItemHorizontalMoveListener mOnItemHorizontalMoveListener;

    public AbsHomePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turning off child clipping lets a tile enlarged by switchViewByFocusState draw past this
        // group's bounds instead of being cut off.
        this.setClipChildren(false);
        mScroller = new Scroller(getContext());
    }

    public AbsHomePageView(Context context) {
        super(context);
        this.setClipChildren(false);
        mScroller = new Scroller(getContext());
    }

    /**
     * 根据焦点的不同状态切换不同的view
     *
     * @param hasFocus
     * @param rel
     * @param focuseLayout
     * @param commendSelected
     */
    public void switchViewByFocusState(final boolean hasFocus,
                                       RelativeLayout rel, RelativeLayout focuseLayout, View commendSelected) {
        // On focus the tile is raised above its siblings so its enlarged form overlaps them, then
        // scaled to 1.05 with duration argument 90, and its mark and title are shown; on loss this
        // is reversed with duration 50. The title must be child index 4 of focuseLayout; with
        // fewer children getChildAt returns null and the title step is skipped.
        if (hasFocus) {
            rel.bringChildToFront(focuseLayout);// 将当前view置于最前
            // Cancels any scale still running from the previous focus change before starting the
            // new one.
            focuseLayout.clearAnimation();// 清除动画
            ViewAnimator.scale(focuseLayout, 1, 1.05f, 90, false);// 放大
            commendSelected.setVisibility(View.VISIBLE);
            TextView tvTitle = (TextView) focuseLayout.getChildAt(4);
            if (tvTitle != null) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setSelected(true);
                // The title takes the px35 height only while focused; on blur it is set to 0 so it
                // takes no space.
                tvTitle.setHeight(getContext().getResources()
                        .getDimensionPixelOffset(R.dimen.px35));
            }
        } else {

            commendSelected.setVisibility(View.INVISIBLE);// 隐藏选中标志
            focuseLayout.clearAnimation();// 清除动画
            ViewAnimator.scale(focuseLayout, 1.05f, 1, 50, true);// 缩小
            TextView tvTitle = (TextView) focuseLayout.getChildAt(4);
            if (tvTitle != null) {

                tvTitle.setVisibility(View.INVISIBLE);
                tvTitle.setSelected(false);
                tvTitle.setHeight(0);

            }
        }
    }

    /**
     * value is a relative distance, not a target: the scroll starts at the current scrollX and
     * moves by value, so 800 from 100 ends at 900 after 400 ms. Negative values scroll back.
     */
    public void smoothScrollTo(int value) {

        if (mScroller != null) {
            // 从当前位置水平滚动value的距离，时长为距离的一半
            mScroller.startScroll(getScrollX(), 0, value, 0,
                    (int) (Math.abs(value) / 2 / 1));
            // Invalidating schedules the draw that calls computeScroll and so starts the
            // animation.
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, its position is copied into the view and the view is
        // invalidated again, so computeScroll runs on each following draw until the scroll ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Takes the spec sizes whatever the mode, so this view fills the space offered; children
        // are measured with the same specs.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 添加当item移动到边缘时的方向移动的监听
     *
     * @param itemHorizontalMoveListener
     */
    public void setOnItemHorizontalMoveListener(
            OnItemHorizontalMoveListener itemHorizontalMoveListener) {
        this.mOnItemHorizontalMoveListener = itemHorizontalMoveListener;

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            // Every child must carry RelativeLayout.LayoutParams or this cast throws. Children are
            // placed at their left and top margins, ignoring l and t, and GONE children are
            // skipped.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) childView
                    .getLayoutParams();
            childView.layout(layoutParams.leftMargin, layoutParams.topMargin,
                    layoutParams.leftMargin + childView.getMeasuredWidth(),
                    layoutParams.topMargin + childView.getMeasuredHeight());

        }

    }

    /**
     * True when no smoothScrollTo animation is running.
     */
    public boolean isScrollingFinished() {
        return mScroller.isFinished();
    }

    public interface OnFocusMoveListener {

        public void moveDown(int position);

    }

    public interface OnHomePageItemClickListener {
        public void onFullScreen();
        public void click(CommendItem commendItem);

    }

    public interface OnItemHorizontalMoveListener {

        /**
         * 当item移动到左侧边缘时的监听
         *
         * @param position
         * @param state
         *            移动时的状态
         * @return 是否拦截此事件
         */
        public boolean moveLeft(int position, State state);

        /**
         * 当item移动到右侧边缘时的监听
         *
         * @param position
         * @param state
         *            移动时的状态
         * @return 是否拦截此事件
         */
        public boolean moveRight(int position, State state);

    }

}
