/*
 * site names the source of every item in list; either may be null.
 */
package com.belvodex.tvbox.model;

import java.util.List;

/**
 * The issues of a variety show on one site.
 */
public class VarietyList {

	private String site;
	private List<VarietyListItem> list;

	public String getSite() {
		return site;
	}

	public List<VarietyListItem> getList() {
		return list;
	}

}
