/*
 * Not Serializable, so it cannot be put in an Intent extra.
 */
package com.belvodex.tvbox.model;

import java.util.List;

/**
 * The home's posters: answer of the index request.
 */
public class Commend {
	private List<CommendItem> data;

	public List<CommendItem> getData() {
		return data;
	}
}
