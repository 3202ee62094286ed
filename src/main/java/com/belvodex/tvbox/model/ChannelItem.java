/*
 * Filled by Gson. The id and name can also be set in code, but the icon only comes from the reply,
 * and every field is null when the reply omits it.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * One channel of the home's channel grid: its id, name and icon URL.
 */
public class ChannelItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String channelId;
	private String channelName;
	private String icon;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getIcon() {
		return icon;
	}
}
