/*
 * Only a wrapper: Gson places the reply's "data" object in a FindVideoPersonData.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * A search reply (searchVideoByPy): matching videos and people.
 */
public class FindVideo implements Serializable {

	private static final long serialVersionUID = 1L;

	private FindVideoPersonData data;

	public FindVideoPersonData getData() {
		return data;
	}
}
