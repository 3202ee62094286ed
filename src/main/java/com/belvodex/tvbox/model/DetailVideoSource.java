/*
 * Adds serializable quality data to a VideoDeailSiteItem: qkey, an int qdefault, a display name,
 * and a key.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

public class DetailVideoSource extends VideoDeailSiteItem implements
		Serializable {
	private static final long serialVersionUID = 2156450831528246025L;

	private String qkey;
	private int qdefault;
	/**
	 * Starts as "", so getQname returns a non-null value unless null is set.
	 */
	private String qname = "";
	/** The key sent for the quality (ZhuanTiMainActivity sets qkey to the same). */
	private String key;

	/**
	 * key has a setter but no getter in this class.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public String getQkey() {
		return qkey;
	}

	public void setQkey(String qkey) {
		this.qkey = qkey;
	}

	public String getQname() {
		return qname;
	}

	public void setQname(String qname) {
		this.qname = qname;
	}

	public int getQdefault() {
		return qdefault;
	}

	public void setQdefault(int qdefault) {
		this.qdefault = qdefault;
	}

}
