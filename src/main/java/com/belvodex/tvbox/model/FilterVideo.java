/*
 * count covers all pages, while list holds only this one. For example, 45 matches at 20 per page
 * make three pages.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of filter results (searchVideoByCat): the number of all matches and this page's items.
 */
public class FilterVideo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;

		private int count;
		private List<FilterVideoItem> list;

		public int getCount() {
			return count;
		}

		public List<FilterVideoItem> getList() {
			return list;
		}
	}
}
