/*
 * A read-only holder filled by Gson from tagId and tagName; either may be null when the reply
 * omits it.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * One tag of a channel: its id (asked for with getvideobytag) and its name on the tab.
 */
public class CategoryItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tagId;
	private String tagName;

	public String getTagId() {
		return tagId;
	}

	public String getTagName() {
		return tagName;
	}
}
