/*
 * Gson fills data from the reply's "data" array; it stays null when the reply has no such array.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;
import java.util.List;

/**
 * The tags of a channel (gettagbychannel).
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<CategoryItem> data;

	public List<CategoryItem> getData() {
		return data;
	}
}
