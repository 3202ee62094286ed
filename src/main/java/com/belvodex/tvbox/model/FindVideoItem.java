/*
 * Fields hold the reply's text as given, and the '#' marks stay in title, so a view must strip or
 * style them itself. id and cat are text, not numbers.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * A video found by search. The title marks the matched part with a pair of '#'.
 */
public class FindVideoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String cat;
	private String title;
	private String cover;
	private String desc;
	private String catName;

	public String getId() {
		return id;
	}

	public String getCat() {
		return cat;
	}

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

	public String getDesc() {
		return desc;
	}

	public String getCatName() {
		return catName;
	}
}
