/*
 * Wraps the reply's data array; a reply without one leaves the list null, not empty.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;
import java.util.List;

/**
 * The hot search words (hotword).
 */
public class HotWord implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<HotWordItem> data;

	public List<HotWordItem> getData() {
		return data;
	}
}
