/*
 * An abstract ViewGroup base for adapter-backed grids laid out either vertically or horizontally.
 * It tracks the first visible position and the current, next and previous selection as positions
 * plus row ids. It blocks direct child add and remove calls and maps child views back to adapter
 * positions. It switches focusability and an optional empty view according to whether the adapter
 * has items. It sends selection callbacks either at once or through a posted Handler while layout
 * or a data change is pending. The expected order is rememberSyncState() before the data changes,
 * then resyncSelection() once itemCount holds the new size.
 */
package com.belvodex.tvbox.module.zhuanti;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * T is the adapter type returned by getAdapter(). Positions are adapter indexes, and on-screen
 * child i stands for position firstPosition + i.
 */
@SuppressLint("WrongCall")
public abstract class MyCustomGridAdapterView<T extends Adapter> extends ViewGroup {
    /**
     * Chooses whether top and height, or left and width, are used for child offsets and for the
     * sync size.
     */
    protected boolean vertical = true;
    // 游标
    @ViewDebug.ExportedProperty
    int firstPosition = 0;
    // 列表中的条目数量
    @ViewDebug.ExportedProperty
    int itemCount;
    int oldItemCount;
    // 同步模式：0 按选中项同步，1 按首个子项同步
    int syncMode;
    /**
     * While true, a pending SelectionNotifier posts itself again, and toggleEmptyView() reruns
     * onLayout().
     */
    boolean layoutRequested;
    // 选中索引位置
    @ViewDebug.ExportedProperty
    int selectedPosition = AdapterView.INVALID_POSITION;
    // 下次选中索引位置
    @ViewDebug.ExportedProperty
    public int nextSelectedPosition = AdapterView.INVALID_POSITION;
    // 选中偏移位置
    int selectedChildOffset;
    // 旧选中索引位置
    int oldSelectedPosition = AdapterView.INVALID_POSITION;
    // 选中行ID
    long selectedRowId = AdapterView.INVALID_ROW_ID;
    // 下次选中的行ID
    long nextSelectedRowId = AdapterView.INVALID_ROW_ID;
    // 旧选中的行ID
    long oldSelectedRowId = AdapterView.INVALID_ROW_ID;
    // 数据是否发生变化
    boolean dataChanged = false;


    /**
     * While true, selection callbacks are deferred through a posted runnable instead of being
     * called at once.
     */
    boolean inLayout = false;
    // 同步槽口的大小
    long dimensionSize;
    // 同步优化
    long syncRowId = AdapterView.INVALID_ROW_ID;
    /**
     * Set by rememberSyncState() and cleared by resyncSelection(), whether or not the remembered
     * row is found.
     */
    boolean needSync = false;
    // 同步position
    int syncPosition;
    // 监听器
    OnItemClickListener onItemClickListener;
    OnItemLongClickListener onItemLongClickListener;
    OnItemSelectedListener onItemSelectedListener;
    // 上下文
    protected Context context = null;
    public MyCustomGridAdapterView(Context context) {
        super(context);
        this.context = context;
    }
    public MyCustomGridAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public MyCustomGridAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public abstract View getSelectedView();

    public abstract T getAdapter();
    // 子项点击事件
    public boolean performItemClick(View view, int position, long id) {
        boolean result = false;
        if (onItemClickListener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            onItemClickListener.onItemClick(this, view, position, id);
            result = true;
        }
        return result;
    }
    // 子项被选中事件
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }
    /**
     * Every public add and remove overload throws, so callers cannot insert or remove children
     * directly.
     */
    @Override
    public void addView(View child) {
        throw new UnsupportedOperationException("addView(View) is not supported in AdapterView");
    }
    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException("addView(View, int) is not supported in AdapterView");
    }
    @Override
    public void addView(View child, LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, LayoutParams) is not supported in AdapterView");
    }
    @Override
    public void addView(View child, int index, LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, int, LayoutParams) is not supported in AdapterView");
    }
    @Override
    public void removeView(View child) {
        throw new UnsupportedOperationException("removeView(View) is not supported in AdapterView");
    }
    @Override
    public void removeViewAt(int index) {
        throw new UnsupportedOperationException("removeViewAt(int) is not supported in AdapterView");
    }
    @Override
    public void removeAllViews() {
        throw new UnsupportedOperationException("removeAllViews() is not supported in AdapterView");
    }
    private int layoutWidth;
    private int layoutHeight;
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutHeight = getHeight();
        layoutWidth = getWidth();
    }
    @ViewDebug.CapturedViewProperty
    public int getSelectedItemPosition() {
        return selectedPosition;
    }
    @ViewDebug.CapturedViewProperty
    public long getSelectedItemId() {
        return selectedRowId;
    }
    /**
     * Climbs parents until it reaches a direct child of this view. When the climb passes a parent
     * that is not a View, the cast fails and the result is INVALID_POSITION. A matching child at
     * index 2 with firstPosition 10 gives 12.
     */
    public int getPositionForView(View view) {
        View listItem = view;
        try {
            View v;
            while (!(v = (View)listItem.getParent()).equals(this)) {
                listItem = v;
            }
        } catch (ClassCastException e) {
            // We made it up to the window without find this list view
            return AdapterView.INVALID_POSITION;
        }
        // Search the children for the list item
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (getChildAt(i).equals(listItem)) {
                return firstPosition + i;
            }
        }
        // Child not found!
        return AdapterView.INVALID_POSITION;
    }
    public int getFirstVisiblePosition() {
        return firstPosition;
    }
    public int getLastVisiblePosition() {
        // With no children this returns firstPosition - 1.
        return firstPosition + getChildCount() - 1;
    }
    /**
     * Returns false here, so an empty adapter always takes focusability away; subclasses may
     * override it.
     */
    boolean isEmptyViewBlocked() {
        return false;
    }
    private View emptyView;
    private boolean focusableRequested;
    private boolean focusableInTouchModeRequested;
    @Override
    public void setFocusable(boolean focusable) {
        final T adapter = getAdapter();
        final boolean empty = adapter == null || adapter.getCount() == 0;
        focusableRequested = focusable;
        if (!focusable) {
            focusableInTouchModeRequested = false;
        }
        super.setFocusable(focusable && !(empty && !isEmptyViewBlocked()));
    }
    @Override
    public void setFocusableInTouchMode(boolean focusable) {
        final T adapter = getAdapter();
        final boolean empty = adapter == null || adapter.getCount() == 0;
        focusableInTouchModeRequested = focusable;
        // Asking for touch-mode focus also counts as asking for plain focus.
        if (focusable) {
            focusableRequested = true;
        }
        super.setFocusableInTouchMode(focusable && !(empty && !isEmptyViewBlocked()));
    }
    /**
     * Calls the super setters directly, so the requests recorded by the overrides survive while
     * the adapter is empty and are reapplied when items return.
     */
    void updateEmptyStatus() {
        final Adapter adapter = getAdapter();
        final boolean empty = adapter == null || adapter.getCount() == 0;
        if (empty && !isEmptyViewBlocked()) {
            super.setFocusableInTouchMode(false);
            super.setFocusable(false);
        } else {
            super.setFocusableInTouchMode(focusableInTouchModeRequested);
            super.setFocusable(focusableRequested);
        }
        if (emptyView != null) {
            final boolean emptyViewVisible =
                    adapter == null || adapter.isEmpty();
            toggleEmptyView(emptyViewVisible);
        }
    }
    /**
     * When visible, a present empty view is shown and this grid is hidden; with no empty view the
     * grid stays visible.
     */
    private void toggleEmptyView(boolean visible) {
        visible = visible && !isEmptyViewBlocked();
        if (visible) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
            if (layoutRequested) {
                onLayout(false, getLeft(), getTop(), getRight(), getBottom());
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            setVisibility(View.VISIBLE);
        }
    }
    public long getItemIdAtPosition(int position) {
        Adapter adapter = getAdapter();
        // A missing adapter or a negative position gives INVALID_ROW_ID; positions past the end go
        // to the adapter unchecked.
        return (adapter == null || position < 0) ? AdapterView.INVALID_ROW_ID : adapter.getItemId(position);
    }
    @Override
    public void setOnClickListener(OnClickListener l) {
        throw new RuntimeException("Don't call setOnClickListener for an AdapterView. " +
                "You probably want setOnItemClickListener instead");
    }
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }
    private SelectionNotifier selectionNotifier;
    /**
     * Defers the callback while the data has changed or layout is running, reusing one notifier;
     * otherwise it calls the listener at once.
     */
    void scheduleSelectionNotify() {
        if (onItemSelectedListener != null) {
            if (dataChanged || inLayout) {
                if (selectionNotifier == null) {
                    selectionNotifier = new SelectionNotifier();
                }
                selectionNotifier.post(selectionNotifier);
            } else {
                notifyOnItemSelected();
            }
        }
    }
    private void notifyOnItemSelected() {
        // A selection of 0 or more reports the adapter's row id, so an adapter must be present
        // whenever a selection exists.
        if (onItemSelectedListener != null) {
            final int selection = getSelectedItemPosition();
            if (selection >= 0) {
                final View v = getSelectedView();
                onItemSelectedListener.onItemSelected(this, v, selection, getAdapter().getItemId(selection));
            } else {
                onItemSelectedListener.onNothingSelected(this);
            }
        }
    }
    /**
     * A Handler bound to the creating thread's Looper that posts itself. It keeps posting again
     * while layoutRequested is true, so the callback waits until layout is no longer requested.
     */
    class SelectionNotifier extends Handler implements Runnable {
        public void run() {
            if (layoutRequested) {
                post(this);
            } else {
                notifyOnItemSelected();
            }
        }
    }
    @Override
    protected boolean canAnimate() {
        // Blocks animation while the grid has no items.
        return super.canAnimate() && itemCount > 0;
    }
    void resyncSelection() {
        // First tries to find the remembered row id. Failing that, it clamps the old selection
        // into 0..count-1, so 12 with 5 items becomes 4 and -1 becomes 0. Because
        // seekSelectablePosition() returns its input here, any non-empty list ends with a
        // selection. With zero items every selection field is cleared.
        int count = itemCount;
        boolean found = false;
        if (count>0) {
            if (needSync) {
                needSync = false;
                int index = findSyncPosition();
                if (index >= 0) {
                    int newSelection = seekSelectablePosition(index, true);
                    if (newSelection == index) {
                        setSelectedPositionInt(index);
                        found = true;
                    }
                }
            }
            if (!found) {
                int selectablePos = getSelectedItemPosition();
                if (selectablePos >= count) selectablePos = count - 1;
                if (selectablePos < 0) selectablePos = 0;
                int newSelection = seekSelectablePosition(selectablePos, true);
                if (newSelection < 0) {
                    newSelection = seekSelectablePosition(selectablePos, false);
                }
                if (newSelection >= 0) {
                    setSelectedPositionInt(newSelection);
                    checkSelectionChanged();
                    found = true;
                }
            }
        }
        if (!found) {
            selectedPosition = AdapterView.INVALID_POSITION;
            selectedRowId = AdapterView.INVALID_ROW_ID;
            nextSelectedPosition = AdapterView.INVALID_POSITION;
            nextSelectedRowId = AdapterView.INVALID_ROW_ID;
            needSync = false;
            checkSelectionChanged();
        }
    }
    void checkSelectionChanged() {
        // Notifies only when the next selection differs from the last one reported: with old 3 and
        // next 5 it notifies and old becomes 5, and the same call again does nothing.
        if (nextSelectedPosition != oldSelectedPosition) {
            scheduleSelectionNotify();
            oldSelectedPosition = nextSelectedPosition;
            oldSelectedRowId = nextSelectedRowId;
        }
    }
    int findSyncPosition() {
        // Searches outward from the seed, clamped into range, taking one step down and then one
        // step up. With 10 items and seed 4 the order is 4,3,5,2,6,1,7,0,8,9. After one end is
        // reached it only moves toward the other end. The search ends at the first match, after
        // 100 ms, or once both ends are checked.
        int count = itemCount;
        if (count==0) {
            return AdapterView.INVALID_POSITION;
        }
        long idToMatch = syncRowId;
        int seed = syncPosition;
        if (idToMatch == AdapterView.INVALID_ROW_ID) {
            return AdapterView.INVALID_POSITION;
        }
        int first = 0;
        int last = count - 1;
        int start = Math.min(Math.max(first, seed), last);
        // 最多搜索 100 毫秒
        long endTime = SystemClock.uptimeMillis() + 100;
        boolean hitFirst;
        boolean hitLast;
        int nextSeek;
        Adapter adapter = getAdapter();
        if (adapter == null) {
            return AdapterView.INVALID_POSITION;
        }
        // 从起点向两侧交替搜索
        int upper = start;
        int lower = start;
        nextSeek = start;
        boolean next = false;
        while (SystemClock.uptimeMillis() <= endTime) {
            long rowId = adapter.getItemId(nextSeek);
            if (rowId == idToMatch) {
                return nextSeek;
            }
            hitLast = upper == last;
            hitFirst = lower == first;
            if (hitLast && hitFirst) {
                break;
            }
            if (hitFirst || (next && !hitLast)) {
                nextSeek = ++upper;
                next = false;
            } else if (hitLast || (!next && !hitFirst)) {
                nextSeek = --lower;
                next = true;
            }
        }
        return AdapterView.INVALID_POSITION;
    }
    /**
     * Here every position counts as selectable, so the input is returned in both directions;
     * subclasses may override this.
     */
    int seekSelectablePosition(int position, boolean lookDown) {
        return position;
    }

    void setNextSelectedPositionInt(int position) {
        nextSelectedPosition = position;
        // getItemIdAtPosition() maps a negative position to INVALID_ROW_ID.
        nextSelectedRowId = getItemIdAtPosition(position);
    }
    void setSelectedPositionInt(int position) {
        selectedPosition = position;
        selectedRowId = getItemIdAtPosition(position);
        // While a sync is pending in mode 0, the new selection also becomes the sync target, so a
        // later resync looks for it.
        if (needSync) {
            if (syncMode == 0 && position >= 0) {
                syncPosition = position;
                syncRowId = selectedRowId;
            }
        }
    }
    void rememberSyncState() {
        // Does nothing when there are no children. With a next selection it keeps the selected row
        // id, the selected position and that child's top or left; the child index is
        // nextSelectedPosition - firstPosition, so 12 - 10 gives child 2. Otherwise it keeps the
        // first visible item's id, or NO_ID when out of range, and the first child's offset. That
        // path needs a non-null adapter.
        if (getChildCount() > 0) {
            needSync = true;
            if (vertical) dimensionSize = layoutHeight;
            else dimensionSize = layoutWidth;
            if (nextSelectedPosition >= 0) {
                View selectedView = getChildAt(nextSelectedPosition - firstPosition);
                syncRowId = selectedRowId;
                syncPosition = selectedPosition;
                if (selectedView != null) {
                    if (vertical) selectedChildOffset = selectedView.getTop();
                    else selectedChildOffset = selectedView.getLeft();
                }
                syncMode = 0;
            } else {
                View child = getChildAt(0);
                T adapter = getAdapter();
                if (firstPosition >= 0 && firstPosition < adapter.getCount()) {
                    syncRowId = adapter.getItemId(firstPosition);
                } else {
                    syncRowId = NO_ID;
                }
                syncPosition = firstPosition;
                if (child != null) {
                    if (vertical) selectedChildOffset = child.getTop();
                    else selectedChildOffset = child.getLeft();
                }
                syncMode = 1;
            }
        }
    }
    /**
     * Moves every current child by offset pixels along the vertical axis without a new layout; the
     * next method does the same horizontally.
     */
    public void offsetChildrenTopAndBottom(int offset) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View v = getChildAt(i);
            v.offsetTopAndBottom(offset);
        }
    }
    public void offsetChildrenLeftAndRight(int offset) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View v = getChildAt(i);
            v.offsetLeftAndRight(offset);
        }
    }
    /**
     * Changes only the flag; it requests no new layout.
     */
    protected void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    /**
     * Same shape as the AdapterView listeners, but the parent passed in is this class.
     */
    public interface OnItemClickListener {
        void onItemClick(MyCustomGridAdapterView<?> parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(MyCustomGridAdapterView<?> parent, View view, int position, long id);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(MyCustomGridAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(MyCustomGridAdapterView<?> parent);
    }
}
