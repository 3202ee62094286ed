/*
 * Builds every card up front in setAdapter, then leaves the selection state to the base adapter
 * view and only reads it: showSelection marks the selected card and asks for a layout, and
 * onLayout places the cards left to right and works out the scroll that keeps the selected one
 * visible. Keys change the selection only through setSelection, which also runs the listener
 * check. setAdapter makes the old position equal to the current one, so a rebuild itself raises no
 * selection event.
 */
package com.belvodex.tvbox.module.zhuanti;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;

/**
 * The topic screen's grid: the adapter's cards in one row, itemSpacing apart (a negative spacing
 * overlaps them), scrolled so that the selected card stays in view. DPAD left/right moves the
 * selection and tells the selected listener; ENTER clicks the selected card.
 */
public class MyCustomGridView extends MyCustomGridAdapterView<Adapter> {
    private Adapter adapter;
    private int itemSpacing;
    /**
     * How far the row is shifted left, in pixels; it carries over between layouts, so the row
     * moves only when the selected card would leave the view.
     */
    private int scrollOffset;

    public MyCustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setItemSpacing(int spacing) {
        itemSpacing = spacing;
        requestLayout();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Shows the adapter's cards; the selection stays where it was (the first card at first) as far
     * as the new cards reach. The listener hears of later moves only.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // The in-layout add and remove calls skip the requestLayout each normal call would make;
        // showSelection asks for one layout at the end instead.
        removeAllViewsInLayout();
        itemCount = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < itemCount; i++) {
            // Every card is built fresh (no convert view), and all of them stay children at once,
            // one per adapter position.
            View card = adapter.getView(i, null, this);
            addViewInLayout(card, i, card.getLayoutParams(), true);
        }
        updateEmptyStatus();
        resyncSelection();
        setNextSelectedPositionInt(selectedPosition);
        oldSelectedPosition = selectedPosition;
        showSelection();
    }

    /** Selects the card at position and tells the selected listener. */
    public void setSelection(int position) {
        // Positions are not range-checked here; onKeyDown passes only ones between 0 and
        // itemCount-1.
        setNextSelectedPositionInt(position);
        setSelectedPositionInt(position);
        showSelection();
        checkSelectionChanged();
    }

    @Override
    public View getSelectedView() {
        // Children are counted from firstPosition, so with firstPosition 0 position 4 is child 4;
        // -1, nothing selected, gives null.
        return selectedPosition < 0 ? null : getChildAt(selectedPosition - firstPosition);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Example: with 5 cards and card 4 selected, RIGHT gives 5, which is out of range,
                // so false is returned and the key goes on to the usual focus search, letting the
                // focus leave the grid.
                int next = selectedPosition + (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1);
                if (next < 0 || next >= itemCount) {
                    return false;
                }
                setSelection(next);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // ENTER with nothing selected falls through to the parent's handling.
                if (selectedPosition >= 0) {
                    return performItemClick(getSelectedView(), selectedPosition, getItemIdAtPosition(selectedPosition));
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(firstPosition + i == selectedPosition);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is UNSPECIFIED, so each card takes its natural width however many there are,
            // and the row may be far wider than the view.
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cards go from the left padding, each one itemSpacing past the previous card's right
        // edge. Example: cards 300 wide, spacing -20 and padding 40 give lefts of 40, 320 and 600.
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + itemSpacing;
        }
        View selected = getSelectedView();
        if (selected != null) {
            // The scroll that keeps the selected card inside the view.
            int visibleRight = getWidth() - getPaddingRight();
            // Example: a view 1280 wide with right padding 40 gives visibleRight 1240; at offset 0
            // a card spanning 600 to 900 leaves the offset at 0, while one spanning 1160 to 1460
            // sets it to 1460 - 1240 = 220. The left test runs second, so a card wider than the
            // visible span ends up aligned on the left.
            if (selected.getRight() - scrollOffset > visibleRight) {
                scrollOffset = selected.getRight() - visibleRight;
            }
            if (selected.getLeft() - scrollOffset < getPaddingLeft()) {
                scrollOffset = selected.getLeft() - getPaddingLeft();
            }
        }
        // Cards are laid at their unscrolled positions on every pass and shifted by the whole
        // offset afterwards, so the shift never builds up across layouts.
        offsetChildrenLeftAndRight(-scrollOffset);
    }
}
