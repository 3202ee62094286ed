/*
 * list is null when the reply's data object has no list field.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;
import java.util.List;

/**
 * The list inside a PersonVideoData reply.
 */
public class PersonVideoDataData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PersonVideoItem> list;

	public List<PersonVideoItem> getList() {
		return list;
	}
}
