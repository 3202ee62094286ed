package com.quadarex.wedgit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadarex.adapter.MyArrayAdapter;
import com.quadarex.bean.Channel;

import java.util.ArrayList;

/**
 * Adapter for the menu ListView. It marks the row whose title matches owner.currentTvName.
 */
public class MediaControllerTV$MenuAdapter extends MyArrayAdapter {

	private int clickId;
	private MediaControllerTV owner;

	public MediaControllerTV$MenuAdapter(MediaControllerTV owner, Context context,
			ArrayList<Channel> tvChannels) {
		super(context, tvChannels);
		this.owner = owner;
		// clickId starts at the owner's current channel index.
		clickId = owner.channelIndex;

	}

	public int getClickId() {
		return clickId;
	}

	/**
	 * Makes a view to hold each row.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 * @param position
	 *            The position of the item within the adapter's data set of
	 *            the item whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type
	 *            before using. If it is not possible to convert this view
	 *            to display the correct data, this method can create a new
	 *            view. Heterogeneous lists can specify their number of view
	 *            types, so that this View is always of the right type (see
	 *            {@link #getViewTypeCount()} and {@link #getItemViewType(int)}
	 *            ).
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return A view corresponding to the data at the specified position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Channel channel = (Channel) getItem(position);

		if (convertView == null) {
			convertView = inflater
					.inflate(
							owner.getResources().getIdentifier(
									"listview_item_qipo", "layout",
									owner.context.getPackageName()), null);
		}
		TextView curContent = (TextView) convertView
				.findViewById(owner.getResources().getIdentifier("tv_menuitem",
						"id", owner.context.getPackageName()));
		// numid must be a decimal integer, otherwise parseInt throws NumberFormatException.
		int id = Integer.parseInt(channel.numid);

		// Padding shrinks with the digit count to keep titles aligned. A negative id falls into
		// the two-digit branch.
		if (id >= 0 && id < 10) {
			curContent.setText("    " + id + "     " + channel.title);
		} else if (id < 100) {
			curContent.setText("   " + id + "    " + channel.title);
		} else {
			curContent.setText("  " + id + "   " + channel.title);
		}

		// owner.currentTvName must be non-null. Titles are trimmed before comparing, but
		// currentTvName is not.
		if (owner.currentTvName.equals(channel.title.trim())) {
			curContent.setTextColor(owner.getResources().getColor(
					owner.getResources().getIdentifier("blue_qipo", "color",
							owner.context.getPackageName())));
		} else {
			curContent.setTextColor(owner.getResources().getColor(
					owner.getResources().getIdentifier("white_qipo", "color",
							owner.context.getPackageName())));

		}
		curContent.setClickable(false);
		return convertView;
	}

	/**
	 * Returns true only when the id actually changed.
	 */
	public boolean setClickId(int clickId) {
		if (this.clickId != clickId) {
			this.clickId = clickId;
			return true;
		} else {
			return false;
		}
	}

}
