/*
 * Wraps one string; getData hands back the parsed play URL unchanged.
 */
package com.belvodex.tvbox.model;

/**
 * Reply of getYunpanPlaylink: the cloud-drive play URL under "data".
 */
public class YunPanVideo {

	private String data;

	public String getData() {
		return data;
	}

}
