/*
 * Same fields as a found video but without desc and the category name; id and cat arrive as text.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * One work of a person.
 */
public class PersonVideoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String cat;
	private String title;
	private String cover;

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
}
