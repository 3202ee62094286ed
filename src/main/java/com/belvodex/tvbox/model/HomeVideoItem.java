package com.belvodex.tvbox.model;

import android.text.TextUtils;

import com.belvodex.tvbox.tools.HTMLUtils;

import java.io.Serializable;

public class HomeVideoItem implements Serializable {
	

	private static final long serialVersionUID = 4000519761936214924L;
	private String id;
	/**
	 * cat is a String here, while the persisted items hold it as an int.
	 */
	private String cat;
	private String title;
	private String playlink;
	private String site;
	private int isMini;

	/**
	 * @return the isMini
	 */
	public int getIsMini() {
		return isMini;
	}

	/**
	 * @param isMini
	 *            the isMini to set
	 */
	public void setIsMini(int isMini) {
		this.isMini = isMini;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getPlaylink() {
		return playlink;
	}

	public void setPlaylink(String playlink) {
		this.playlink = playlink;
	}

	/**
	 * Static accessor for the serialization id.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCat() {
		return cat;
	}

	public void setCat(String cat) {
		this.cat = cat;
	}

	public String getTitle() {
		// The decoded text is written back into the field. Each call decodes once more, so
		// "&amp;lt;" becomes "&lt;" on the first call and "<" on the second.
		if (!TextUtils.isEmpty(title)) {
			title = HTMLUtils.unentityify(title);
		}
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
