/*
 * Turns ChannelHelper's id and name arrays into ChannelItem objects, and maps a score string to
 * one of two drawables.
 */
package com.belvodex.tvbox.utils;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.model.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The home's channels: a new list (the caller may add to it) of the channels ChannelHelper knows;
 * and a score's icon.
 */
public class ChannelUtils {
	public static List<ChannelItem> getChannelList() {
		List<ChannelItem> list = new ArrayList<ChannelItem>();
		// Builds one item per entry of IDS, in array order, and reads NAMES at the same index.
		for (int i = 0; i < ChannelHelper.IDS.length; i++) {
			ChannelItem item = new ChannelItem();
			item.setChannelId(ChannelHelper.IDS[i]);
			item.setChannelName(ChannelHelper.NAMES[i]);
			list.add(item);
		}
		return list;
	}

	/** The score's icon: a high one from 8 points up, else the plain one (also for a score that is no number). */
	public static int getScoreIcon(String score) {
		try {
			// Example: "8.0" and "9.1" get the high icon and "7.9" the plain one; null, "" or
			// "abc" throw on parsing, and the catch below gives those the plain one.
			return Float.parseFloat(score) >= 8 ? R.drawable.score_icon_high : R.drawable.score_icon_normal;
		} catch (Exception e) {
			return R.drawable.score_icon_normal;
		}
	}
}
