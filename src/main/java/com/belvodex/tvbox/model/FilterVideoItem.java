package com.belvodex.tvbox.model;

import java.io.Serializable;

public class FilterVideoItem extends VideoItem implements Serializable {
	/**
	 * serialVersionUID is 1L.
	 */
	private static final long serialVersionUID = 1L;
	private String finish; // 连载和已完成
	/**
	 * area is an array here, but a single string in the persisted items.
	 */
	private String[] area;
	private String upinfo;

	public String getFinish() {
		return finish;
	}

	public void setFinish(String finish) {
		this.finish = finish;
	}

	/**
	 * @return the area
	 */
	public String[] getArea() {
		return area;
	}

	/**
	 * @param area
	 *            the area to set
	 */
	public void setArea(String[] area) {
		this.area = area;
	}

	/**
	 * @return the upinfo
	 */
	public String getUpinfo() {
		return upinfo;
	}

	/**
	 * @param upinfo
	 *            the upinfo to set
	 */
	public void setUpinfo(String upinfo) {
		this.upinfo = upinfo;
	}
}
