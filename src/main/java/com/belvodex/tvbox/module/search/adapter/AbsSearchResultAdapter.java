/*
 * Base for search result list adapters: it holds the context, the data list, a right-hand focus
 * target and a highlight colour, and turns titles carrying a pair of '#' marks into coloured text.
 * Setting or refreshing the data raises isReloadData before notifying the list, so a subclass's
 * next getView can tell that the list was just reloaded.
 */
package com.belvodex.tvbox.module.search.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.adapter.AbsListAdapter;

import java.util.List;

public abstract class AbsSearchResultAdapter<T> extends AbsListAdapter<T> {

    /**
     * Used when no positive colour resource id has been set; the -1 default of
     * mHighLightColorResId selects it.
     */
    private static final int DEFAULT_HIGHLIGHT_COLOR = R.color.color_orange;

    protected static final String SEARCH_FLAG = "#";
    protected Context mContext = null;
    protected int mNextFocusId = -1;
    protected int mHighLightColorResId = -1;
    protected boolean isReloadData = false;


    protected ViewGroup mRoot;

    public void setNextFocusResId(int nextId) {
        mNextFocusId = nextId;
    }

    public int getNextFocusResId() {
        return mNextFocusId;
    }

    /**
     * Re-sets the same list, so isReloadData is raised again just as after a fresh search.
     */
    public void refreshData() {
        setDataList(mDataList);
    }

    public void setDataList(List<T> datas) {
        mDataList = datas;
        isReloadData = true;
        notifyDataSetChanged();
    }

    public void setRootView(View v) {
        mRoot = (ViewGroup) v;
    }

    public int getHighLightColorResId() {
        return mHighLightColorResId;
    }

    public void setHighLightColorResId(int resId) {
        this.mHighLightColorResId = resId;
    }

    public AbsSearchResultAdapter(Context context) {
        mContext = context;
    }

    /**
     * A string with two '#' marks: both are removed and the text between them is coloured. For
     * example, "a#bc#d" gives "abcd" with "bc" (1 to 3, end exclusive) coloured. A string without
     * a pair of marks is shown as it is.
     */
    protected SpannableString addColorSpan(String string) {


        int indexFirst = string.indexOf(SEARCH_FLAG);
        int indexLast = string.lastIndexOf(SEARCH_FLAG);
        // Also true when there is no mark (both are -1) or only one mark, so no span is added.
        if (indexFirst == indexLast) {
            return new SpannableString(string);
        }

        // With more than two marks, only the first and last are removed; for "a#b#c#d" the result
        // is "ab#cd", and the inner mark stays inside the coloured "b#c".
        string = getHighLightString(string, indexFirst, indexLast);

        SpannableString span = new SpannableString(string);

        int colorResId = mHighLightColorResId > 0 ? mHighLightColorResId : DEFAULT_HIGHLIGHT_COLOR;
        int color = mContext.getResources().getColor(colorResId);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);

        // Once the first mark is removed, the text between the marks runs from indexFirst to
        // indexLast - 2, so the exclusive end is indexLast - 1.
        span.setSpan(colorSpan, indexFirst, indexLast - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    private String getHighLightString(String string, int indexFirst, int indexLast) {
        // Joins the part before the first mark, the part between the marks and the part after the
        // last mark, which drops both marks.
        String valueLeft = string.substring(0, indexFirst) + string.substring(indexFirst + 1, indexLast);
        int length = string.length();
        String valueRight = string.substring(indexLast + 1, length);

        StringBuilder tmpValue = new StringBuilder(valueLeft).append(valueRight);

        return tmpValue.toString();
    }
}
