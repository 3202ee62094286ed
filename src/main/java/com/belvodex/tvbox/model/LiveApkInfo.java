/*
 * size is kept as text and must be parsed before any arithmetic. All three fields are null when
 * the reply omits them.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * The live app's APK as the server describes it: MD5 of the file, download link and size in bytes.
 */
public class LiveApkInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String md5;
	private String link;
	private String size;

	public String getMd5() {
		return md5;
	}

	public String getLink() {
		return link;
	}

	public String getSize() {
		return size;
	}

}
