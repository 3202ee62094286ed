/*
 * Not Serializable; a missing data object leaves getData returning null.
 */
package com.belvodex.tvbox.model;

/**
 * Reply of getZYEpisode: one site's issues of a variety show under "data".
 */
public class Variety {

	private VarietyList data;

	public VarietyList getData() {
		return data;
	}

}
