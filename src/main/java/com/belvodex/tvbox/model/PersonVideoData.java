/*
 * The outer wrapper; the list sits one level deeper, in PersonVideoDataData.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * The works of a person (searchVideoByKw).
 */
public class PersonVideoData implements Serializable {

	private static final long serialVersionUID = 1L;

	private PersonVideoDataData data;

	public PersonVideoDataData getData() {
		return data;
	}
}
