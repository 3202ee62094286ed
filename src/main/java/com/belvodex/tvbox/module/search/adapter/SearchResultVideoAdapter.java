/*
 * Lists video search results as rows that fold down to the title and expand to show the cover,
 * description and category when up/down navigation brings focus to them. Each row's key listener
 * runs handleKeyEvent, which records the direction and the row being left in mPrivateFlags and
 * mOldPosition and sets canToggleItem and ignoreFocusChange; the focus listener then expands or
 * folds rows, with canExpand deciding. A left or right press remembers its row in mAncestorView so
 * focus can return to it, and after each data reload the first row is expanded and becomes that
 * remembered row. Clicking a row opens DetailActivity for its item.
 */
package com.belvodex.tvbox.module.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.model.FindVideoItem;
import com.belvodex.tvbox.module.detail.DetailActivity;
import com.belvodex.tvbox.tools.ImageDisplayUtil;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;

import java.util.List;

public class SearchResultVideoAdapter extends AbsSearchResultAdapter<FindVideoItem> {
    private static final String TAG = "SRCH_" + SearchResultVideoAdapter.class.getSimpleName();
    /**
     * The row focus returns to after leaving the list sideways; it is set to the first row on
     * reload and to the row where left or right was pressed.
     */
    private View mAncestorView;
    /**
     * Starts true, so focus changes before the first key press neither expand nor fold rows; a
     * left/right press sets it again, so the row that loses focus to the side stays expanded.
     */
    private boolean ignoreFocusChange = true;
    /**
     * Gates expandListItem and foldItemByViewHolder unless they are forced; it is true after new
     * data and after up/down presses, and false after left/right or any other key.
     */
    private boolean canToggleItem = true;
    /**
     * Bit set of UP and DOWN for the last vertical press; it is cleared on every key event.
     */
    private int mPrivateFlags;
    private static final int NONE = 0x0000;
    private static final int UP = 0x0001;
    private static final int DOWN = 0x0002;
    /**
     * Position of the row where up or down was last pressed; canExpand compares it with the row
     * gaining focus.
     */
    private int mOldPosition = -1;
    private ListView mListView;
    private boolean isHotWordMode = false;

    public void setHotWordMode(boolean hotWordMode) { 
        isHotWordMode = hotWordMode;
    }

    public View getAncestorFocusView() {
        return mAncestorView;
    }

    public void emptyAncestorFocusView() {
        mAncestorView = null;
    }

    /**
     * Toggling is re-enabled so that rows bound for the new list are folded and can expand again.
     */
    public void setDataList(List<FindVideoItem> datas) {
        super.setDataList(datas);
        canToggleItem = true;
    }

    /**
     * Must be set before any row expands, because expandListItem lays out this list and
     * getViewInfo reads its focused child.
     */
    public void setListView(ListView listview) {
        mListView = listview;
    }

    public SearchResultVideoAdapter(Context context) {
        super(context);
        resetFlag();
    }

    public static class SRViewHolder {
        public View rootView;
        public TextView tvName;
        public TextView tvType; // 显示类型/得分
        public TextView tvDes; // 介绍
        public ImageView logoImage;
        public int pos;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_result_video_list_item, null);
            SRViewHolder viewHolder = new SRViewHolder();
            viewHolder.rootView = convertView;
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.logoImage = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.tvDes = (TextView) convertView.findViewById(R.id.tv_des);
            viewHolder.tvType = (TextView) convertView.findViewById(R.id.tv_score);

            // The focus target is applied only when a row view is first inflated, so a later
            // setNextFocusResId reaches only new views.
            if (mNextFocusId > -1) convertView.setNextFocusRightId(mNextFocusId);

            convertView.setTag(viewHolder);

            ResolutionConvertUtils.compatViews(convertView);
        }
        SRViewHolder viewHolder = (SRViewHolder) convertView.getTag();
        // Rewritten on every bind so that the listeners see the row's current position on a
        // recycled view.
        viewHolder.pos = position;

        FindVideoItem item = (FindVideoItem) getItem(position);
        if (viewHolder != null && item != null) {
            ImageDisplayUtil.display(item.getCover(), viewHolder.logoImage, R.drawable.defalut_vertical_logo);

            viewHolder.tvName.setText(addColorSpan(item.getTitle()));

            viewHolder.tvDes.setText(item.getDesc());
            viewHolder.tvType.setText(item.getCatName());

            // Every bound row starts folded when toggling is allowed. After a reload, only
            // position 0 is then force-expanded and made the return row, and the flag is cleared
            // so later binds of row 0 stay folded.
            foldItemByViewHolder(viewHolder, false);
            if (isReloadData && position == 0) {
                expandListItem(viewHolder, true);
                mAncestorView = convertView;
                isReloadData = false;
            }
        }

        // Listeners are attached on every bind and replace the ones set for the row's earlier
        // position.
        convertView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return handleKeyEvent(v, event);
            }
        });

        convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only after a key press has cleared ignoreFocusChange; gaining focus tries
                // to expand the row (subject to canExpand), and losing focus folds it.
                if (!ignoreFocusChange) {
                    final Object o = v.getTag();
                    StringBuilder log = new StringBuilder("onFocusChange(" + getViewInfo(v) + ") ==>");
                    if (o != null && o instanceof SRViewHolder) {
                        SRViewHolder holder = (SRViewHolder) o;
                        log.append(holder.tvName == null ? "" : holder.tvName.getText()).append(" ViewHolder【" + holder.pos + "】");
                        if (hasFocus) {
                            log.append("Focus(get)-" + hasFocus + ";");
                            log.append("~ expand->" + holder.tvName.getText());
                            expandListItem(holder, false);
                        } else {
                            log.append("Focus(lose)-" + hasFocus + ";");
                            if (holder.pos == getCount() - 1) {
                                log.append(" >>> is END item");
                            }
                            log.append("~ fold->" + holder.tvName.getText());
                            foldItemByViewHolder(holder, false);
                        }
                    } else {
                        log.append("TAG Not found");
                    }
                }
            }
        });


        // Uses the position captured in this bind; the item's category and id go to DetailActivity
        // with an "fp" extra of "ss", and any failure is logged rather than thrown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    FindVideoItem item = (FindVideoItem) getItem(position);
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    intent.putExtra("cat", item.getCat());
                    intent.putExtra("id", item.getId());
                    intent.putExtra("fp", "ss");
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
        });

        return convertView;
    }

    /**
     * Returns true, consuming the event, only on release of left or right and on a down press in
     * the last row. A failed tag cast leaves holder null.
     */
    private boolean handleKeyEvent(View v, KeyEvent event) {
        StringBuilder log = new StringBuilder("View@" + getViewInfo(v));
        SRViewHolder holder = null;
        try {
            holder = (SRViewHolder) v.getTag();
        } catch (Exception e) {

        }
        // Any key re-arms focus handling and clears the previous direction, so each press is
        // judged on its own.
        ignoreFocusChange = false;
        boolean ret = false;
        resetFlag();
        // A left or right press leaves the list sideways: the row is remembered, and focus changes
        // are ignored so the row keeps its expanded state.
        if (isLostFocusToRight(event) || isLostFocusToLeft(event)) {
            log.append("[isRemoveFocusToRight|isRemoveFocusToLeft]");
            mAncestorView = v;
            ignoreFocusChange = true;
            canToggleItem = false;
        } else if (isGetFocusFromLeft(event) || isGetFocusFromRight(event)) {
            log.append("[isGetFocusFromLeft]");
            canToggleItem = false;
            if (mAncestorView != null) mAncestorView.requestFocus();
            ret = true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            log.append("[KEYCODE_DPAD_DOWN]");
            markAsDown();
            // Example: with 5 rows, down on pos 4 is consumed and focus stays; down on pos 2 sets
            // mOldPosition to 2, so only pos 3 may expand.
            if (holder != null && holder.pos == getCount() - 1) {
                log.append("[postion == 0]");
                ret = true;
            } else {
                mOldPosition = holder.pos;
                canToggleItem = true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            log.append("[KEYCODE_DPAD_UP]");
            // Up on the first row leaves the list, so no direction is kept for the return.
            if (holder.pos != 0) markAsUp();
            mOldPosition = holder.pos;
            canToggleItem = true;
        } else {
            log.append("[未知事件]");
            ignoreFocusChange = false;
            canToggleItem = false;
        }
        log.append(" && canToggleItem=" + canToggleItem);
        return ret;
    }

    private boolean isLostFocusToRight(KeyEvent event) {
        int code = event.getKeyCode();
        int action = event.getAction();
        return code == KeyEvent.KEYCODE_DPAD_RIGHT && action == KeyEvent.ACTION_DOWN;
    }

    private boolean isLostFocusToLeft(KeyEvent event) {
        int code = event.getKeyCode();
        int action = event.getAction();
        return code == KeyEvent.KEYCODE_DPAD_LEFT && action == KeyEvent.ACTION_DOWN;
    }

    private boolean isGetFocusFromLeft(KeyEvent event) {
        int code = event.getKeyCode();
        int action = event.getAction();
        return code == KeyEvent.KEYCODE_DPAD_RIGHT && action == KeyEvent.ACTION_UP;
    }

    private boolean isGetFocusFromRight(KeyEvent event) {
        int code = event.getKeyCode();
        int action = event.getAction();
        return code == KeyEvent.KEYCODE_DPAD_LEFT && action == KeyEvent.ACTION_UP;
    }

    private void resetFlag() {
        mPrivateFlags = NONE;
    }

    private boolean isUp() {
        return (mPrivateFlags & UP) == UP;
    }

    private boolean isDown() {
        return (mPrivateFlags & DOWN) == DOWN;
    }

    /**
     * Flags are OR-ed in but cleared before each key, so at most one of UP or DOWN is set when
     * canExpand reads them.
     */
    private void markAsUp() {
        mPrivateFlags |= UP;
    }

    private void markAsDown() {
        mPrivateFlags |= DOWN;
    }

    private void expandListItem(SRViewHolder holder, boolean forceExpand) {
        StringBuilder log = new StringBuilder("~ expandListItem:");
        log.append(holder.tvName.getText() + "/");
        log.append("pos-" + holder.pos + "/");
        log.append("isReloadData-" + isReloadData);
        log.append("/canToggleItem-" + canToggleItem);
        log.append("/forceExpand-" + forceExpand);
        // forceExpand bypasses both canToggleItem and canExpand; only the first row after a reload
        // uses it.
        if (forceExpand || (canToggleItem && canExpand(holder.pos))) {
            holder.logoImage.setVisibility(View.VISIBLE);
            holder.tvDes.setVisibility(View.VISIBLE);
            holder.tvType.setVisibility(View.VISIBLE);
            log.append("# 正常途径展开");

            // Showing the views changes the row's height, so the row and the list are told to lay
            // out and redraw.
            holder.rootView.requestLayout();
            mListView.forceLayout();
            mListView.postInvalidate();
        }
    }

    private void foldItemByViewHolder(SRViewHolder holder, boolean force) {
        // Views are set to GONE rather than INVISIBLE, so the row shrinks to its title.
        if (force || (canToggleItem && holder != null)) {
            holder.logoImage.setVisibility(View.GONE);
            holder.tvDes.setVisibility(View.GONE);
            holder.tvType.setVisibility(View.GONE);

            holder.rootView.requestLayout();
        }
    }

    /**
     * With no direction flag, any row may expand. After up, only the row directly above
     * mOldPosition may expand, and after down only the row directly below; for example, down
     * pressed on pos 3 sets mOldPosition to 3, so pos 4 passes (3 == 4 - 1) while any other row
     * that gains focus stays folded.
     */
    private boolean canExpand(int position) {
        final StringBuilder log = new StringBuilder("===can expand:pos=" + position + "==" + mOldPosition);
        boolean ret = true;
        if (isUp()) {
            log.append("isUp:mOldPosition=" + mOldPosition);
            if (mOldPosition != position + 1) {
                ret = false;
            }
        } else if (isDown()) {
            log.append("isDown:mOldPosition=" + mOldPosition);
            if (mOldPosition != position - 1) {
                ret = false;
            }
        }
        log.append(";return-" + ret);
        return ret;
    }

    /**
     * Reads the title of the list's focused row, not of v; any failure, such as no focused child,
     * returns "Occur error".
     */
    private String getViewInfo(View v) {
        String info = "Occur error";

        try {
            SRViewHolder holder = null;
            holder = (SRViewHolder) mListView.getFocusedChild().getTag();
            info = holder.tvName.getText().toString();
        } catch (Exception e) {
        }


        return info;
    }
}
