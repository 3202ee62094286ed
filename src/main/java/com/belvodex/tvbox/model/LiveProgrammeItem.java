/*
 * today may be null or empty when the reply lists no programmes, so check it before reading the
 * current programme.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;
import java.util.List;

/**
 * A channel of the live app and its programmes of today, the first being the current one.
 */
public class LiveProgrammeItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String channelName;
	private List<LiveProgrammeItemData> today;

	public String getChannelName() {
		return channelName;
	}

	public List<LiveProgrammeItemData> getToday() {
		return today;
	}

}
