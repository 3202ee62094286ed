/*
 * A RecyclerView for D-pad focus that remembers a selected adapter position, set by
 * scrollToPosition, setSelectPosition, focusSearch and requestChildFocus. It uses that position to
 * put focus back after layout, before a focused child is detached, and when focus enters the list.
 * The selected child is drawn last so an enlarged item sits on top. The nested grid layout manager
 * keeps focus in place at left and right edges, steps vertical moves by one row and scrolls
 * children into view with extra horizontal margin. Holders share one listener that scales focused
 * items to 1.1, without animation while mLayouting is set during onLayout.
 */
package com.belvodex.tvbox.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CustomRecyclerView extends RecyclerView {
    private static final boolean DEBUG = false;
    private static final String TAG = "CustomRecyclerView";

    /**
     * -1 means no selection; whenever the value is reused for focus it is first clamped to the
     * last adapter index.
     */
    private int mSelectPosition = -1;
    /**
     * True only while super.onLayout runs, so the focus listener can set scale directly instead of
     * animating.
     */
    private boolean mLayouting;

    /**
     * One shared instance for all ViewHolders; it keeps no per-view state.
     */
    public static MYOnFocusChangeListener onFocusChangeListener = new MYOnFocusChangeListener();

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without this the framework never calls getChildDrawingOrder, and the selected child
        // would not be drawn on top.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        mSelectPosition = position;
    }

    void setSelectPosition(int position) {
        mSelectPosition = position;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingDrawingIndex) {
        final LayoutManager layoutManager = getLayoutManager();
        final View view = layoutManager.findViewByPosition(mSelectPosition);
        int drawingPosition = indexOfChild(view);
        int index;
        //如果选中的位置存在于当前的childList中
        //先绘制所有未被选中的视图，最后再绘制被选中的视图(这样可以保证获得焦点的View在最上方)
        if (drawingPosition < 0)
            index = drawingDrawingIndex;
        else if (drawingDrawingIndex == childCount - 1)
            index = drawingPosition;
        else if (drawingDrawingIndex >= drawingPosition)
            index = drawingDrawingIndex + 1;
        else
            index = drawingDrawingIndex;

        return index;
    }

    @Override
    public void removeViewAt(int drawingIndex) {
        final View view = getChildAt(drawingIndex);
        // Moves focus onto the selected position's view before the focused child goes away; with
        // false this only acts while the list still has focus.
        if (view.isFocused()) {
            requestCurrentFoucs(false);
        }
        super.removeViewAt(drawingIndex);
    }

    @Override
    protected void removeDetachedView(View child, boolean animate) {
        if (child.isFocused()) {
            requestCurrentFoucs(false);
        }
        super.removeDetachedView(child, animate);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Focus is read before layout because layout may rebind or detach the focused child;
        // afterwards it is restored with the hasFocus check forced past.
        boolean hasFoucs = hasFocus();
        mLayouting = true;
        super.onLayout(changed, l, t, r, b);
        if (hasFoucs) {
            requestCurrentFoucs(true);
        }
        mLayouting = false;
    }

    public boolean isLayouting() {
        return mLayouting;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    private void requestCurrentFoucs(boolean checkHasFoucs) {
        // The clamp turns a saved 15 into 9 when the adapter has 10 items.
        if ((hasFocus() || checkHasFoucs) && mSelectPosition != -1) {
            final int count = getAdapter().getItemCount();
            if (mSelectPosition >= count - 1) {
                mSelectPosition = count - 1;
            }
            final View focusView = getLayoutManager().findViewByPosition
                (mSelectPosition);
            if (focusView == null) {
                // Fallback for when findViewByPosition gives null: scans attached children from
                // last to first, comparing each one's layout position with the selection.
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    final View child = getChildAt(i);
                    final int layoutPosition = getLayoutManager().getPosition(child);
                    if (mSelectPosition == layoutPosition) {
                        child.requestFocus();
                        break;
                    }
                }
            } else {
                focusView.requestFocus();
            }
        }
    }

    @Override
    public View focusSearch(View focused, int direction) {
        final View view =  super.focusSearch(focused, direction);
        // A RecyclerView.LayoutParams target is one of this list's item views, so its adapter
        // position becomes the selection before focus actually moves, clamped to the last index.
        if (view != null
            && view.getLayoutParams() instanceof LayoutParams) {
            mSelectPosition = getLayoutManager().getPosition(view);

            final int count = getAdapter().getItemCount();
            if (mSelectPosition >= count - 1) {
                mSelectPosition = count - 1;
            }

        }
        return  view;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Takes the focused view's position only when nothing is selected yet or focus is arriving
        // from outside; while focus moves inside, the position from focusSearch is kept.
        if (mSelectPosition == -1 || !hasFocus()) {
            mSelectPosition = getLayoutManager().getPosition(focused);
        }
        super.requestChildFocus(child, focused);

        // Redraws so getChildDrawingOrder puts the newly focused child on top.
        invalidate();
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {

        boolean ret;
        // Focus entering the list goes to the saved position rather than the framework's choice;
        // the result is true only when a view for that position was found.
        if (mSelectPosition != -1) {
            final int count = getAdapter().getItemCount();
            if (mSelectPosition >= count - 1) {
                mSelectPosition = count - 1;
            }
            View view = getLayoutManager().findViewByPosition
                (mSelectPosition);
            if (view == null) {
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    final View temp = getChildAt(i);
                    final int layoutPosition = getLayoutManager().getPosition(temp);
                    if (mSelectPosition == layoutPosition) {
                        view = temp;
                        break;
                    }
                }
            }
            if (view != null) view.requestFocus();
            ret = view != null;
        } else {
            ret = super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        }
        return ret;
    }

    public static class CustomGridLayoutManager extends GridLayoutManager {
        /**
         * Start position of the most recent removal, clamped to the last index; -1 until a removal
         * happens.
         */
        private int removeIndex = -1;

        public CustomGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public CustomGridLayoutManager(Context context, int spanCount, int orientation,
                                       boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        public int getRemoveIndex() {
            return removeIndex;
        }

        @Override
        public View onFocusSearchFailed(View focused, int focusDirection,
                                        Recycler recycler, State state) {
            View result = focused;
            // Left and right failures return the focused view itself, so focus stays put at a row
            // edge instead of leaving the list.
            switch (focusDirection) {
                case FOCUS_LEFT:
                case FOCUS_RIGHT:
                    break;
                default:
                    result = super.onFocusSearchFailed(focused, focusDirection, recycler, state);
                    // For other directions, a different sibling found by the grid is replaced by
                    // the child one span away: with spanCount 4 and focus at child 6, down gives
                    // child 10 and any other direction gives child 2.
                    if (result != null && result != focused) {
                        final ViewGroup parent = (ViewGroup) focused.getParent();
                        final int resultCild = parent.indexOfChild(result);
                        final int foucsChild = parent.indexOfChild(focused);
                        //是点击Next到达最后一个子元素时返回的非子元素
                        if (resultCild == -1) {
                            break;
                        }
                        //焦点是按下一个焦点 右边扩大因此缩容要加上一行的长度
                        if (focusDirection == FOCUS_DOWN) {
                            result = getChildAt(foucsChild + getSpanCount());
                        } else {
                            result = getChildAt(foucsChild - getSpanCount());
                        }
                    }
                    break;
            }
            return result;
        }

        @Override
        public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
            super.onItemsRemoved(recyclerView, positionStart, itemCount);
            // With 3 items left and a removal starting at 5, the index clamps to 2; only when it
            // ends at 0 is the first item's view focused, if attached.
            removeIndex = positionStart;
            final int count = recyclerView.getAdapter().getItemCount();
            if (removeIndex >= count - 1) {
                removeIndex = count - 1;
            }
            if (removeIndex == 0) {
                final View view = findViewByPosition(removeIndex);
                if (view != null)
                    view.requestFocus();
            }
        }

        private int mPaddingStart = 0;
        private int mPaddingEnd = 0;

        /**
         * End is stored as end + start because childLeft already subtracts start: with start 20
         * and end 30, the left edge moves 20 left and the right edge ends 30 past the child.
         */
        public void setFoucsPadding(int start, int end) {
            this.mPaddingStart = start;
            this.mPaddingEnd = end + start;
        }

        @Override
        public boolean requestChildRectangleOnScreen(RecyclerView parent, final View child, Rect rect, boolean immediate) {

            // Parent bounds come from this layout manager's own size minus its padding.
            final int parentLeft = getPaddingLeft();
            final int parentTop = getPaddingTop();
            final int parentRight = getWidth() - getPaddingRight();
            final int parentBottom = getHeight() - getPaddingBottom();

            final int childLeft = child.getLeft() + rect.left - mPaddingStart;
            final int childTop = child.getTop() + rect.top;
            final int childRight = childLeft + rect.right + mPaddingEnd;
            final int childBottom = childTop + rect.bottom;

            // Left and top overshoots are zero or negative, right and bottom zero or positive.
            final int offScreenLeft = Math.min(0, childLeft - parentLeft);
            final int offScreenTop = Math.min(0, childTop - parentTop);
            final int offScreenRight = Math.max(0, childRight - parentRight);
            final int offScreenBottom = Math.max(0, childBottom - parentBottom);

            // Favor the "start" layout direction over the end when bringing one side or the other gridView_content into view. If we are scrolling
            // right-to-left, we want to "anchor" the right edge to allow the gridView_content to "hang off" the left edge of the screen instead of
            // pushing it over until the left is visible.
            final int dx;
            // In RTL the right overshoot wins when both sides are out; otherwise the left one
            // does.
            if (ViewCompat.getLayoutDirection(parent) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                dx = offScreenRight != 0 ? offScreenRight : offScreenLeft;
            }else {
                dx = offScreenLeft != 0 ? offScreenLeft : offScreenRight;
            }

            // Top wins over bottom: top -40 with bottom 25 gives dy -40.
            final int dy = offScreenTop != 0 ? offScreenTop : offScreenBottom;

            final boolean scrolled;
            // immediate selects a jump versus an animated scroll; the return value reports whether
            // any scroll was started.
            if (dx != 0 || dy != 0) {
                if (immediate) {
                    parent.scrollBy(dx, dy);
                }else {
                    parent.smoothScrollBy(dx, dy);
                }
                scrolled = true;
            }else {
                scrolled = false;
            }
            return scrolled;
        }

        @Override
        public void onLayoutChildren(Recycler recycler, State state) {
            // Any exception from the grid layout pass is caught and discarded, so this call ends
            // without rethrowing.
            try {
                super.onLayoutChildren(recycler, state);
            }catch (Exception e) {}
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                itemView.setOnFocusChangeListener(onFocusChangeListener);
            }
        }
    }

    static class MYOnFocusChangeListener implements View.OnFocusChangeListener {

        private MYOnFocusChangeListener() {
        }

        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            // The item's parent must be a CustomRecyclerView or null, or this cast throws; a null
            // parent takes the animated path.
            final CustomRecyclerView customRecyclerView = (CustomRecyclerView) v.getParent();
            final float scale = hasFocus ? 1.1f : 1.0f;
            // During layout the scale is applied at once, so focus restored by onLayout shows the
            // final size immediately.
            if (customRecyclerView != null && customRecyclerView.isLayouting()) {
                v.setScaleX(scale);
                v.setScaleY(scale);

            } else {
                final ObjectAnimator animator = new ObjectAnimator();
                animator.setValues(
                    PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, scale));

                animator.setTarget(v);
                // The animator runs from the view's current scale toward 1.1 or 1.0 and is started
                // on the next animation frame.
                ViewCompat.postOnAnimation(v, new Runnable() {
                    @Override
                    public void run() {
                        animator.start();
                    }
                });
            }
        }
    }
}
