package com.belvodex.tvbox.utils;

import com.belvodex.tvbox.model.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The home's channels: a new list (the caller may add to it) of the channels ChannelHelper knows.
 */
public class ChannelUtils {
	public static List<ChannelItem> getChannelList() {
		List<ChannelItem> list = new ArrayList<ChannelItem>();
		for (int i = 0; i < ChannelHelper.IDS.length; i++) {
			ChannelItem item = new ChannelItem();
			item.setChannelId(ChannelHelper.IDS[i]);
			item.setChannelName(ChannelHelper.NAMES[i]);
			list.add(item);
		}
		return list;
	}
}
