/*
 * Holds only the programme's title; Gson skips any other fields of the reply.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * One programme of a live channel.
 */
public class LiveProgrammeItemData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;

	public String getTitle() {
		return title;
	}

}
