/*
 * Two strings filled by Gson; the shown title and the keyword need not be equal, so the keyword is
 * the one to send.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * One hot word: the title shown in the list and the keyword that is typed when it is chosen.
 */
public class HotWordItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String keyword;
	private String title;

	public String getKeyword() {
		return keyword;
	}

	public String getTitle() {
		return title;
	}
}
