/*
 * Four rows, sort, cate, area and year, each a String array that Gson leaves null when the reply
 * omits it. The entries are not split or parsed here.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * The filter rows of a channel (getFilterByChannel). Each entry is "label_value".
 */
public class FilterItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;

		private String[] sort;
		private String[] cate;
		private String[] area;
		private String[] year;

		public String[] getSort() {
			return sort;
		}

		public String[] getCate() {
			return cate;
		}

		public String[] getArea() {
			return area;
		}

		public String[] getYear() {
			return year;
		}
	}
}
