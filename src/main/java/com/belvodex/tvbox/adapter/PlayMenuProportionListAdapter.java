/*
 * Lists screen aspect-ratio choices for the play menu. Each Integer in the data list picks a text
 * label, and a selection image is shown only on the row whose position equals the index given at
 * construction. Rows reuse convertView, with their children cached in a ViewHolder stored as the
 * view's tag.
 */
package com.belvodex.tvbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;

public class PlayMenuProportionListAdapter extends AbsListAdapter<Integer> {

	private Context mContext;
	/**
	 * Compared with the row position, not with the stored Integer value; it is set only in the
	 * constructor.
	 */
	private int selectedIndex = 0;

	public PlayMenuProportionListAdapter(Context context, int selected) {
		mContext = context;
		selectedIndex = selected;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// New rows are inflated and their children looked up once; recycled rows get their holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater
					.from(mContext)
					.inflate(
							R.layout.play_menu_episode_list_item_view,
							null);
			ResolutionConvertUtils.compatViews(convertView);
			holder.play_menu_episode_list_item_text_view = (TextView) convertView
					.findViewById(R.id.play_menu_episode_list_item_text_view);
			holder.play_menu_episode_list_item_selected_image_view = (ImageView) convertView
					.findViewById(R.id.play_menu_episode_list_item_selected_image_view);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Maps codes to labels: 1 is full screen, 2 is 4:3, 3 is 16:9, and any other value, for
		// example 0, shows the original ratio; a null element throws when it is unboxed.
		int index = mDataList.get(position);
		String value;
		if (index == 1) {
			value = "全屏";
		} else if (index == 2) {
			value = "4:3";
		} else if (index == 3) {
			value = "16:9";
		} else {
			value = "原始比例";
		}
		holder.play_menu_episode_list_item_text_view.setText(value);
		
		// Visibility is set on both branches so a recycled row never keeps a stale marker;
		// INVISIBLE keeps the image's space in the layout.
		if (selectedIndex == position) {
			holder.play_menu_episode_list_item_selected_image_view
					.setVisibility(View.VISIBLE);
		} else {
			holder.play_menu_episode_list_item_selected_image_view
					.setVisibility(View.INVISIBLE);
		}
		return convertView;

	}

	public static final class ViewHolder {
		private TextView play_menu_episode_list_item_text_view;
		private ImageView play_menu_episode_list_item_selected_image_view;
	}

}
