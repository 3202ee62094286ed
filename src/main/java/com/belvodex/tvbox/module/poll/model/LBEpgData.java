/*
 * Maps one programme row of the lb_epg table: channelId, title and the start and end seconds have
 * their own columns, while the whole programme is kept as JSON in data. Only data can be read back
 * through this class; the other columns are write-only here.
 */
package com.belvodex.tvbox.module.poll.model;

import org.cherry.persistence.annotations.Column;
import org.cherry.persistence.annotations.GeneratedValue;
import org.cherry.persistence.annotations.GenerationType;
import org.cherry.persistence.annotations.Id;
import org.cherry.persistence.annotations.Table;

/**
 * One programme of a carousel channel in lb_epg, airing from startTime to endTime (seconds of
 * server time). data holds the programme (LBChannelOrder) as JSON.
 */
@Table(name = "lb_epg")
public class LBEpgData {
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
	@Column(name = "startTime")
	private int startTime;
	@Column(name = "endTime")
	private int endTime;
	@Column(name = "data")
	private String data;

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
