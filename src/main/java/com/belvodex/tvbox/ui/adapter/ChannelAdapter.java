package com.belvodex.tvbox.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.adapter.AbsListAdapter;
import com.belvodex.tvbox.model.ChannelItem;
import com.belvodex.tvbox.utils.CacheDirUtils;
import com.belvodex.tvbox.utils.ChannelHelper;

import java.util.List;

/**
 * The home's channel grid: one cell per channel (icon and name), tagged with its ChannelItem. The
 * selected cell is marked while the grid has focus. Icons: the built-in one of a channel
 * ChannelHelper knows, else the cached file of its icon URL, else the settings icon.
 */
public class ChannelAdapter extends AbsListAdapter<ChannelItem> {
	private final Context context;
	private final GridView grid;
	private int selectedPosition = AdapterView.INVALID_POSITION;

	public ChannelAdapter(Context context, GridView grid) {
		this.context = context;
		this.grid = grid;
	}

	public void setData(List<ChannelItem> data) {
		addDataList(data);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	/** Drops the channels; the grid empties. */
	public void release() {
		addDataList(null);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_channel, parent, false);
		}
		ChannelItem item = getObjectItem(position);
		((TextView) convertView.findViewById(R.id.home_channel_name)).setText(item.getChannelName());
		ImageView icon = (ImageView) convertView.findViewById(R.id.home_channel_icon);
		int index = ChannelHelper.indexOf(item.getChannelId());
		if (index != -1) {
			icon.setImageResource(ChannelHelper.getIcon(index));
		} else if (!TextUtils.isEmpty(item.getIcon())) {
			icon.setImageBitmap(BitmapFactory.decodeFile(CacheDirUtils.getCachedFilePath(item.getIcon())));
		} else {
			icon.setImageResource(R.drawable.channel_icon_setting);
		}
		convertView.setTag(item);
		convertView.setSelected(position == selectedPosition && grid.hasFocus());
		return convertView;
	}
}
