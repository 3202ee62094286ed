/*
 * Filled by Gson. The keyword, not the title with its '#' marks, is the value to send when listing
 * the person's works.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * A person found by search: the title marks the matched part with a pair of '#', the keyword asks
 * for the person's works.
 */
public class PersonItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String cover;
	private String keyword;

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

	public String getKeyword() {
		return keyword;
	}
}
