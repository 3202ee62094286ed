/*
 * Shows hot search words as a list of title-only rows, each view inflated once and then reused
 * through a holder kept in its tag.
 */
package com.belvodex.tvbox.module.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.adapter.AbsListAdapter;
import com.belvodex.tvbox.model.HotWordItem;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;

import java.util.List;

public class HotWordsAdapter extends AbsListAdapter<HotWordItem> {
    private Context mContext;

    public HotWordsAdapter(Context c) {
        mContext = c;
    }

    /**
     * Replaces the list reference and redraws; unlike the search result adapters, it raises no
     * reload flag.
     */
    public void setDataList(List<HotWordItem> datas) {
        mDataList = datas;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching, so the XML root keeps its layout
            // params; compatViews runs only on newly inflated views.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_hotword_list_item, parent,
                    false);
            HWViewHolder viewHolder = new HWViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.src_hot_name);

            convertView.setTag(viewHolder);

            ResolutionConvertUtils.compatViews(convertView);
        }
        HWViewHolder viewHolder = (HWViewHolder) convertView.getTag();
        // The position comes straight from the list and indexes mDataList directly.
        HotWordItem item = mDataList.get(position);


        viewHolder.nameView.setText(item.getTitle());

        return convertView;
    }

    private class HWViewHolder {
        public TextView nameView;
    }

}
