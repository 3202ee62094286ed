/*
 * Extends VideoItem with an area array, update count, running status and a numeric data type for
 * one film or series entry. toString prints these together with the inherited id, cat, title,
 * cover, score and year fields.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;
import java.util.Arrays;

public class VideoLongItem extends VideoItem implements Serializable {

	private static final long serialVersionUID = -7986912187383886365L;

	private String[] area;

	/**
	 * 已更新集数
	 */
	private String upinfo;

	/**
	 * 连载信息
	 */
	private String finish;

	/**
	 * 数据类型，1为云播电影，4为云播电视剧（电影优先处理）
	 */
	private int dtype;

	public int getDtype() {
		return dtype;
	}

	public void setDtype(int dtype) {
		this.dtype = dtype;
	}

	public String getFinish() {
		return finish;
	}

	public void setFinish(String finish) {
		this.finish = finish;
	}

	public String[] getArea() {
		return area;
	}

	public void setArea(String[] area) {
		this.area = area;
	}

	public String getUpinfo() {
		return upinfo;
	}

	public void setUpinfo(String upinfo) {
		this.upinfo = upinfo;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the area array's elements rather than its identity hash, and
		// gives "null" when area is unset.
		return "VideoLongItem [area=" + Arrays.toString(area) + ", upinfo="
				+ upinfo + ", finish=" + finish + ", dtype=" + dtype + ", id="
				+ id + ", cat=" + cat + ", title=" + title + ", cover="
				+ cover + ", score=" + score + ", year=" + year + "]";
	}
}
