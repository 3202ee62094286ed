/*
 * Holds one episode as a Serializable value: its name, description, cover, the site it plays from,
 * a play link used to look up the real stream address, the node number and the list of alternative
 * sources. Fields stay null, or 0 for rangeIndex, until set, and nothing checks that site matches
 * an entry in sites.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;
import java.util.List;

public class VarietyListItem implements Serializable {
	private static final long serialVersionUID = -7917089019842214052L;

	private String uid;

	/**
	 * Used as given; its partner xstmExt carries the source-switch data for the current episode.
	 */
	private String xstm;
	/**
	 * 当前的剧集换源信息
	 */
	private String xstmExt;

	/**
	 * 当前播放剧集的名称
	 */
	private String name;

	/**
	 * 当前剧集的简介
	 */
	private String desc;

	/**
	 * 当前剧集播放对应的播放地址，用于查询视频真实播放地址
	 */
	private String playlink;

	/**
	 * 当前播放剧集对应的站点
	 */
	private String site;

	/**
	 * 当前剧集对应的艺人封图
	 */
	private String cover;

	/**
	 * 当前的剧集对应的节点编号
	 */
	private int rangeIndex;

	/**
	 * 当前节目源集合
	 */
	private List<VideoDeailSiteItem> sites;

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getXstmExt() {
		return xstmExt;
	}

	public void setXstmExt(String xstmExt) {
		this.xstmExt = xstmExt;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlaylink() {
		return playlink;
	}

	public void setPlaylink(String playlink) {
		this.playlink = playlink;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getXstm() {
		return xstm;
	}

	public void setXstm(String xstm) {
		this.xstm = xstm;
	}

	/**
	 * Reads 0 when never set, so an unset item cannot be told apart from one given node 0.
	 */
	public int getRangeIndex() {
		return rangeIndex;
	}

	public void setRangeIndex(int rangeIndex) {
		this.rangeIndex = rangeIndex;
	}

	public List<VideoDeailSiteItem> getSites() {
		return sites;
	}

	/**
	 * Keeps the caller's list reference itself, so later changes made through either the caller's
	 * reference or getSites are seen by both.
	 */
	public void setSites(List<VideoDeailSiteItem> sites) {
		this.sites = sites;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
