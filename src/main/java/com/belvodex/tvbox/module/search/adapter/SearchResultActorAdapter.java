/*
 * Binds person search results to rows that show a cover image and a title whose '#'-marked part is
 * coloured by addColorSpan. Each row view is inflated once and reused through the holder in its
 * tag, and every bind re-applies the right-hand focus target when one is set.
 */
package com.belvodex.tvbox.module.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.model.PersonItem;
import com.belvodex.tvbox.tools.ImageDisplayUtil;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;

public class SearchResultActorAdapter extends AbsSearchResultAdapter<PersonItem> {


    public SearchResultActorAdapter(Context context) {
        super(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActorViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ActorViewHolder();
            // Inflated with no parent, so the XML root's layout params are not applied;
            // compatViews runs once for each new view.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_result_actor_list_item, null);

            viewHolder.mImgcover = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.mTextViewTitle = (TextView) convertView.findViewById(R.id.tv_name);


            convertView.setTag(viewHolder);

            ResolutionConvertUtils.compatViews(convertView);

        } else {
            viewHolder = (ActorViewHolder) convertView.getTag();
        }


        // A null item leaves a reused row showing its previous cover and title.
        PersonItem pItem = (PersonItem) getItem(position);

        if (pItem != null) {


            ImageDisplayUtil.display(pItem.getCover(), viewHolder.mImgcover, R.drawable.defalut_vertical_logo);

            // The '#' pair in the title marks the part that is highlighted.
            viewHolder.mTextViewTitle.setText(addColorSpan(pItem.getTitle()));

        }

        // -1 means no target. Unlike the video adapter, this runs on every bind, so a later
        // setNextFocusResId also reaches reused rows.
        if (mNextFocusId > -1) convertView.setNextFocusRightId(mNextFocusId);


        return convertView;
    }

    private static final class ActorViewHolder {
        TextView mTextViewTitle = null;
        ImageView mImgcover = null;
    }
}
