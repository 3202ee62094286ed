/*
 * Lays the adapter's item views out in pages of a fixed column count and keeps them in step with
 * the adapter through a data-set observer that re-runs fill. After that, focus drives everything:
 * requestChildFocus scrolls to the focused item's page and reports progress to the
 * NextPageListener, onLayout hands out the first focus once, and getChildDrawingOrder puts
 * focusView on top. setSpacePageNum supplies the page and column sizes that layout and scrolling
 * share; with no page width set, the view's own width is used.
 */
package com.belvodex.tvbox.module.videolist.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The poster row of the list screens: the adapter's items side by side, a fixed number to a page
 * (a screen width), scrolled a page at a time so that the focused item stays in sight. Each item
 * view gets its position as its id (the screens index their data with getId()). The focused item
 * (focusView, set by the adapters) is drawn last so that its zoom lies over its neighbours. Each
 * focus move from item to item tells the NextPageListener how many items have been shown, so that
 * the screen can load more in time.
 */
public class MyListView extends ViewGroup {

    /**
     * The item that has the focus; drawn over the others.
     */
    public View focusView;
    private MyListViewAdapter mAdapter;
    private NextPageListener mNextPageListener;
    /**
     * setSpacePageNum keeps this at least 1, so the divisions by it in layout and focus handling
     * never divide by zero.
     */
    private int mPageNum = 1;
    private int mWidth;
    private int mSpace;
    /**
     * A one-shot flag: onLayout clears it as soon as it has given the first item the focus.
     */
    private boolean mFristFocus;
    private int mUpId = View.NO_ID;
    private int mDownId = View.NO_ID;

    /**
     * Any notifyDataSetChanged on the adapter re-runs fill, which offers the existing children
     * back as convert views.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public MyListView(Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
        // when the list itself is focusable it hands the focus to its items
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
        // when the list itself is focusable it hands the focus to its items
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * @param pageNum items per page
     * @param width   width of a page
     * @param space   margin left and right of the items on a page
     */
    public void setSpacePageNum(int pageNum, int width, int space) {
        mPageNum = Math.max(1, pageNum);
        mWidth = width;
        mSpace = space;
        requestLayout();
    }

    public void setAdapter(MyListViewAdapter adapter) {
        // Swapping adapters moves the observer so the old adapter's changes no longer reach this
        // list; setting the same adapter again skips that step but still rebuilds.
        if (mAdapter != adapter) {
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(mObserver);
            }
            mAdapter = adapter;
            if (adapter != null) {
                adapter.registerDataSetObserver(mObserver);
            }
        }
        // Every child is dropped before fill, so none is handed to the new adapter as a convert
        // view, and focusView is cleared because the view it held is gone.
        focusView = null;
        removeAllViews();
        fill();
    }

    public void setOnNextPageListener(NextPageListener listener) {
        mNextPageListener = listener;
    }

    /**
     * When true, the first item takes the focus as soon as it is shown (once).
     */
    public void setFristFocus(boolean fristFocus) {
        mFristFocus = fristFocus;
    }

    /**
     * Back to the first page.
     */
    public void reset() {
        // Clears the on-top item and jumps back to x 0; the children and the actual focus are left
        // as they are.
        focusView = null;
        scrollTo(0, 0);
    }

    /**
     * The views the items go to on Up and on Down (View.NO_ID: the nearest one).
     */
    public void setNextId(int upId, int downId) {
        mUpId = upId;
        mDownId = downId;
        // Children already present get the new targets now; ones added later get them in fill.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setNextFocusUpId(mUpId);
            getChildAt(i).setNextFocusDownId(mDownId);
        }
    }

    private void fill() {
        // Walks positions 0 to count-1, offering the child already at each index as convertView; a
        // returned view that is the same object stays in place, otherwise it replaces the old one
        // at that index. Example: with 5 children and a count of 3, getView runs three times, then
        // the loop below removes children 4 and 3.
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View child = mAdapter.getView(i, old, this);
            if (child != old) {
                if (old != null) {
                    // Removing and adding at the same index keeps every later child at its
                    // position.
                    removeViewAt(i);
                }
                addView(child, i);
            }
            // Set on every pass, because a view freshly returned by the adapter carries no focus
            // targets.
            child.setNextFocusUpId(mUpId);
            child.setNextFocusDownId(mDownId);
        }
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    private int getPageWidth() {
        // Uses mWidth before the view has a width or when it is narrower than the view, otherwise
        // the view's width, then takes off the space on both sides. Example: mWidth 1800, view
        // 1920, space 60 gives 1800 - 120 = 1680.
        int width = getWidth() == 0 || (mWidth > 0 && mWidth < getWidth()) ? mWidth : getWidth();
        return width - 2 * mSpace;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Worked out before super records the new child: true only when focus passes from one item
        // to another, not when it first enters the list.
        boolean moved = getFocusedChild() != null && getFocusedChild() != child;
        super.requestChildFocus(child, focused);
        int position = indexOfChild(child);
        if (position < 0) {
            return;
        }
        // Example: with 6 per page, position 8 is on page 1, so the list jumps (no animation) to
        // one page width, 1680 in the example above. With 20 children, onNextPage then gets
        // showNum min(12, 20) = 12 and totalNum 20; on the last page showNum is capped at the
        // child count.
        int page = position / mPageNum;
        scrollTo(page * getPageWidth(), 0);
        if (moved && mNextPageListener != null) {
            mNextPageListener.onNextPage(Math.min((page + 1) * mPageNum, getChildCount()), getChildCount());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are measured with the list's own specs, so each may take up to the full
            // width; the tallest child plus the vertical padding sets the list's height.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getPaddingTop() + height + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each page is split into mPageNum equal columns and each child is centred in its column.
        // Example: page width 1680, space 60 and 6 per page give 280-px columns; child 5, 240
        // wide, gets left 0 + 60 + 5*280 + 20 = 1480, and child 6 opens page 1 at 1680 + 60 + 0 +
        // 20 = 1760. A child wider than its column gets a negative centring offset and spreads
        // evenly over both neighbours.
        int columnWidth = getPageWidth() / mPageNum;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int page = i / mPageNum;
            int left = page * getPageWidth() + mSpace + (i % mPageNum) * columnWidth
                    + (columnWidth - child.getMeasuredWidth()) / 2;
            int top = getPaddingTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // laid out, the first item is attached and shown, so it can take the focus
        if (mFristFocus && getChildCount() > 0) {
            // Cleared before requestFocus, so later layout passes leave the focus alone.
            mFristFocus = false;
            getChildAt(0).requestFocus();
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Draws the focused child last and moves the ones after it one step earlier; if focusView
        // is null or not a child, the natural order stays. Example: 5 children with child 1
        // focused map drawing positions 0 to 4 to children 0, 2, 3, 4, 1.
        int focused = focusView == null ? -1 : indexOfChild(focusView);
        if (focused < 0) {
            return drawingPosition;
        }
        if (drawingPosition == childCount - 1) {
            return focused;
        }
        return drawingPosition >= focused ? drawingPosition + 1 : drawingPosition;
    }

    public interface NextPageListener {
        /**
         * @param showNum  items up to the end of the focused item's page
         * @param totalNum items in the list
         */
        void onNextPage(int showNum, int totalNum);
    }

    /**
     * Items of a MyListView; each screen's adapter binds its own item layout in getItemView.
     */
    public abstract class MyListViewAdapter extends BaseAdapter {

        protected MyListView myListView;

        public MyListViewAdapter(Context context, MyListView listView) {
            myListView = listView;
        }

        public abstract View getItemView(int position, View convertView, ViewGroup parent);

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getItemView(position, convertView, parent);
            // Overwrites whatever id the item view had with its position, so ids inside the list
            // run from 0 to count-1 and match adapter positions.
            view.setId(position);
            return view;
        }
    }
}
