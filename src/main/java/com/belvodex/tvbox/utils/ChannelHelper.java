/*
 * Three arrays indexed alike, where IDS[i], NAMES[i] and ICONS[i] describe one channel, so the
 * index that indexOf returns also picks the icon through getIcon.
 */
package com.belvodex.tvbox.utils;

import com.belvodex.tvbox.R;

/**
 * The channels the app knows (the catalog's channel ids), with their names and built-in icons.
 */
public class ChannelHelper {
	/**
	 * The order matters: ChannelUtils builds its list in this order, so all three arrays must stay
	 * the same length and keep the same order.
	 */
	static final String[] IDS = { "64", "5", "74", "66" };
	static final String[] NAMES = { "电影", "电视剧", "综艺", "动漫" };
	private static final int[] ICONS = { R.drawable.channel_icon_movie, R.drawable.channel_icon_tv,
			R.drawable.channel_icon_variety, R.drawable.channel_icon_cartoon };

	/** The channel's place in the built-in table, or -1 when it has no built-in icon. */
	public static int indexOf(String channelId) {
		for (int i = 0; i < IDS.length; i++) {
			if (IDS[i].equals(channelId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * index must come from indexOf and must not be -1; any index outside 0 to 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getIcon(int index) {
		return ICONS[index];
	}
}
