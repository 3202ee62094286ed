/*
 * Two text fields filled by Gson; neither is checked here.
 */
package com.belvodex.tvbox.model;

/**
 * 某一集的标题和播放地址
 */
public class PlayDataDetail {

	private String title;
	private String xstm;

	public String getTitle() {
		return title;
	}

	public String getXstm() {
		return xstm;
	}

}
