/*
 * Binds DetailVideoSource entries from the inherited mDataList to rows of the play menu's source
 * list. Each row shows a site icon, the source name and an optional quality suffix, and only the
 * row at the index given to the constructor shows a check mark. Rows are inflated once and then
 * reused through a ViewHolder stored in the view tag.
 */
package com.belvodex.tvbox.module.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.adapter.AbsListAdapter;
import com.belvodex.tvbox.model.DetailVideoSource;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.tools.VideoConfigUtil;

/**
 * 播放菜单--片源适配器
 */
public class MenuVideoSourceAdapter extends AbsListAdapter<DetailVideoSource> {
    private Context mContext;

    /**
     * Position whose check mark is visible; it is fixed at construction because nothing in this
     * class changes it afterwards.
     */
    private int selectedIndex = 0;

    public MenuVideoSourceAdapter(Context context, int selectedIndex) {
        mContext = context;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so a fresh layout is inflated,
        // scaled by compatViews, and its child views are cached in a ViewHolder kept as the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_video_source_list_item_view, null);
            ResolutionConvertUtils.compatViews(convertView);
            holder.detail_video_source_list_item_image_view = (ImageView) convertView.findViewById(R.id.detail_video_source_list_item_image_view);
            holder.detail_video_source_list_item_source_text_view = (TextView) convertView.findViewById(R.id.detail_video_source_list_item_source_text_view);
            holder.detail_video_source_list_item_definition_text_view = (TextView) convertView.findViewById(R.id.detail_video_source_list_item_definition_text_view);
            holder.detail_video_source_list_item_selected_image_view = (ImageView) convertView.findViewById(R.id.detail_video_source_list_item_selected_image_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // If videoSource is null the binding below is skipped, so a reused row keeps its previous
        // icon and text; only the check mark is still refreshed.
        DetailVideoSource videoSource = mDataList.get(position);
        if (videoSource != null) {
            holder.detail_video_source_list_item_image_view.setImageResource(VideoConfigUtil.getImageIdByVideoSource(videoSource.getSite()));
            // The quality suffix is hidden when qname is empty or the name already contains a
            // dash; e.g. name "A" with qname "HD" shows "A" and "-HD", while name "A-HD" shows no
            // suffix.
            if (TextUtils.isEmpty(videoSource.getQname()) || (!TextUtils.isEmpty(videoSource.getName()) && videoSource.getName().contains("-"))) {
                holder.detail_video_source_list_item_definition_text_view.setText(null);
            } else {
                holder.detail_video_source_list_item_definition_text_view.setText("-"+videoSource.getQname());
            }
            holder.detail_video_source_list_item_source_text_view.setText(videoSource.getName());
        }
        // Visibility is set in both branches because rows are recycled; INVISIBLE keeps the icon's
        // layout space, unlike GONE.
        if (selectedIndex == position) {
            holder.detail_video_source_list_item_selected_image_view.setVisibility(View.VISIBLE);
        } else {
            holder.detail_video_source_list_item_selected_image_view.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public final static class ViewHolder {
        private ImageView detail_video_source_list_item_image_view;
        private TextView detail_video_source_list_item_source_text_view;
        private TextView detail_video_source_list_item_definition_text_view;
        private ImageView detail_video_source_list_item_selected_image_view;
    }
}
