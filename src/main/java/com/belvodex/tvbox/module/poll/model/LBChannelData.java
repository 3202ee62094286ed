/*
 * Maps one row of the lb_channel table through persistence annotations; channelId and title have
 * their own columns, while the whole channel is kept as a JSON string in data.
 */
package com.belvodex.tvbox.module.poll.model;

import org.cherry.persistence.annotations.Column;
import org.cherry.persistence.annotations.GeneratedValue;
import org.cherry.persistence.annotations.GenerationType;
import org.cherry.persistence.annotations.Id;
import org.cherry.persistence.annotations.Table;

/**
 * One carousel channel row in lb_channel. data holds the channel (LBChannel) as JSON.
 */
@Table(name = "lb_channel")
public class LBChannelData {
	/**
	 * Row key generated by the persistence layer (GenerationType.AUTO); this class has no accessor
	 * for it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private int _id;
	@Column(name = "channelId")
	private String channelId;
	@Column(name = "title")
	private String title;
	@Column(name = "data")
	private String data;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	/**
	 * title is write-only here: it is stored in its column but never read back through this class.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
