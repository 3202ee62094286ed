/*
 * Lists video sources (LBSite entries) for a menu, one row per site. Each row shows an icon chosen
 * by VideoConfigUtil from the site's getSite value, the site's name, and a marker when its
 * position equals the selected index. Rows are recycled through convertView, with their child
 * views cached in a ViewHolder stored as the view's tag.
 */
package com.belvodex.tvbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.module.poll.model.LBSite;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.tools.VideoConfigUtil;

public class VideoSourceAdapter extends AbsListAdapter<LBSite> {

	/**
	 * Row position of the marked source; it is fixed at construction.
	 */
	private int selectedIndex = 0;
	private Context mContext;

	public VideoSourceAdapter(Context context, int selected) {
		mContext = context;
		selectedIndex = selected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// Only new rows are inflated and searched for children; recycled rows recover their holder
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.menu_video_source_list_item_view, null);
			ResolutionConvertUtils.compatViews(convertView);
			holder.detail_video_source_list_item_image_view = (ImageView) convertView
					.findViewById(R.id.detail_video_source_list_item_image_view);
			holder.detail_video_source_list_item_source_text_view = (TextView) convertView
					.findViewById(R.id.detail_video_source_list_item_source_text_view);
			holder.detail_video_source_list_item_definition_text_view = (TextView) convertView
					.findViewById(R.id.detail_video_source_list_item_definition_text_view);
			holder.detail_video_source_list_item_selected_image_view = (ImageView) convertView
					.findViewById(R.id.detail_video_source_list_item_selected_image_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LBSite detailVideoSource = mDataList.get(position);

		// A null entry skips the icon and text updates, so that row keeps whatever a recycled view
		// showed, while its marker is still updated below.
		if (detailVideoSource != null) {
			holder.detail_video_source_list_item_image_view
					.setImageResource(VideoConfigUtil
							.getImageIdByVideoSource(detailVideoSource
									.getSite()));

			holder.detail_video_source_list_item_source_text_view
					.setText(detailVideoSource.getName());
			// The definition field is blanked for every non-null entry.
			holder.detail_video_source_list_item_definition_text_view.setText("");
		}

		// Both branches set visibility so the marker follows the selected position even on
		// recycled rows.
		if (selectedIndex == position) {
			holder.detail_video_source_list_item_selected_image_view
					.setVisibility(View.VISIBLE);
		} else {
			holder.detail_video_source_list_item_selected_image_view
					.setVisibility(View.INVISIBLE);
		}
		return convertView;

	}

	/**
	 * Caches the four child views, which are looked up once per inflated row.
	 */
	public static final class ViewHolder {
		private ImageView detail_video_source_list_item_image_view;
		private TextView detail_video_source_list_item_source_text_view;
		private TextView detail_video_source_list_item_definition_text_view;
		private ImageView detail_video_source_list_item_selected_image_view;
	}
}
