/*
 * Shows episode numbers in the play menu by formatting each Integer in mDataList as a Chinese
 * "episode N" label. Only the row at the index given to the constructor shows a check mark. Rows
 * are recycled through a ViewHolder kept in the view tag.
 */
package com.belvodex.tvbox.module.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.adapter.AbsListAdapter;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;

/**
 * 播放菜单--播放集数列表
 */
public class PlayMenuEpisodeListAdapter extends AbsListAdapter<Integer> {
    private Context mContext;

    /**
     * Row position that shows the check mark; it is set once in the constructor and never changed
     * here.
     */
    private int selectedIndex = 0;

    public PlayMenuEpisodeListAdapter(Context context, int selectedIndex) {
        mContext = context;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // With no recycled row, a new layout is inflated, scaled by compatViews, and its views are
        // cached in the tag for later reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.play_menu_episode_list_item_view, null);
            ResolutionConvertUtils.compatViews(convertView);
            holder.play_menu_episode_list_item_text_view = (TextView) convertView.findViewById(R.id.play_menu_episode_list_item_text_view);
            holder.play_menu_episode_list_item_selected_image_view = (ImageView) convertView.findViewById(R.id.play_menu_episode_list_item_selected_image_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The label uses the stored value, not the position, so a list [3, 4] shows 第 3 集 at
        // position 0.
        int episodeNum = mDataList.get(position);
        holder.play_menu_episode_list_item_text_view.setText("第 " + episodeNum + " 集");
        // Both branches set visibility because a recycled row may still carry the previous row's
        // mark.
        if (selectedIndex == position) {
            holder.play_menu_episode_list_item_selected_image_view.setVisibility(View.VISIBLE);
        } else {
            holder.play_menu_episode_list_item_selected_image_view.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public final static class ViewHolder {
        private TextView play_menu_episode_list_item_text_view;
        private ImageView play_menu_episode_list_item_selected_image_view;
    }
}
