/*
 * Carries two strings, a qid and a ypUrl, as a Serializable value with plain accessors and no
 * checks.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * 云盘信息
 */
public class YunPanInfo implements Serializable {

	private static final long serialVersionUID = 8419478369890574932L;

	private String qid;
	private String ypUrl;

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

}
