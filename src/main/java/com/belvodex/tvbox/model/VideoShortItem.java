/*
 * One short-video entry with title, cover, link, xstmExt and duration as strings, read through
 * getters only and Serializable with a fixed version so its stream form stays stable.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * 短视频
 */
public class VideoShortItem implements Serializable {

	private static final long serialVersionUID = -2735512693880421964L;

	private String title;
	private String cover;
	private String link;
	private String xstmExt;
	private String duration;

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

	public String getLink() {
		return link;
	}

	public String getXstmExt() {
		return xstmExt;
	}

	public String getDuration() {
		return duration;
	}

}
