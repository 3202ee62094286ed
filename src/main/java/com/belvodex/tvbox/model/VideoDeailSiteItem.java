/*
 * A mutable holder: every field has a setter, so code can fill in or rewrite a site, for example
 * its index once the sites are listed. It is Serializable, so it can travel in an Intent or Bundle
 * extra. Fields missing from the reply stay null, or 0 for index.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;
import java.util.List;

/**
 * One play source (site) of a title, with its qualities. index is its row in the episode dialog.
 */
public class VideoDeailSiteItem implements Serializable {

	/**
	 * A fixed value, so serialized copies still read after compatible changes to the class.
	 */
	private static final long serialVersionUID = -2467310285849137720L;

	/**
	 * 站点名称
	 */
	private String name;
	/**
	 * 站点标识，"yunpan" 为云盘
	 */
	private String site;
	private String qid;
	private String ypUrl;
	private String upinfo;
	private String defaultPlaylink;
	private String xstm;
	private String xstmExt;
	/**
	 * 缺失的集数
	 */
	private String[] lost;
	/**
	 * May be null. The entry whose DEFAULT is 1 marks the quality to start with.
	 */
	private List<Quality> quality;
	/**
	 * 0 when the reply has no index field and setIndex has not been called.
	 */
	private int index;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getYpUrl() {
		return ypUrl;
	}

	public void setYpUrl(String ypUrl) {
		this.ypUrl = ypUrl;
	}

	public String getUpinfo() {
		return upinfo;
	}

	public void setUpinfo(String upinfo) {
		this.upinfo = upinfo;
	}

	public String getDefaultPlaylink() {
		return defaultPlaylink;
	}

	public void setDefaultPlaylink(String defaultPlaylink) {
		this.defaultPlaylink = defaultPlaylink;
	}

	public String getXstm() {
		return xstm;
	}

	public void setXstm(String xstm) {
		this.xstm = xstm;
	}

	public String getXstmExt() {
		return xstmExt;
	}

	public void setXstmExt(String xstmExt) {
		this.xstmExt = xstmExt;
	}

	public String[] getLost() {
		return lost;
	}

	/**
	 * Keeps the given array itself, not a copy.
	 */
	public void setLost(String[] lost) {
		this.lost = lost;
	}

	public List<Quality> getQuality() {
		return quality;
	}

	public void setQuality(List<Quality> quality) {
		this.quality = quality;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
