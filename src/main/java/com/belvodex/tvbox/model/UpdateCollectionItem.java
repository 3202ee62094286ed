/*
 * Extends VideoItem with two free-text strings for a series: how many episodes have been updated,
 * and whether it is still running. Both are stored exactly as given, with no parsing.
 */
package com.belvodex.tvbox.model;

public class UpdateCollectionItem extends VideoItem {

	private static final long serialVersionUID = 2328936697611177032L;

	/**
	 * 已更新集数
	 */
	private String upinfo;
	/**
	 * 连载信息
	 */
	private String finish;

	public String getUpinfo() {
		return upinfo;
	}

	public void setUpinfo(String upinfo) {
		this.upinfo = upinfo;
	}

	public String getFinish() {
		return finish;
	}

	public void setFinish(String finish) {
		this.finish = finish;
	}

}
