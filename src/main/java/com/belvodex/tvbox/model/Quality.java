/*
 * The field is named DEFAULT so that Gson maps the reply's upper-case key to it. Any value other
 * than 1, including a missing key's 0, marks a non-default quality.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * One quality of a site: its name, the key sent for it, and DEFAULT 1 for the default one.
 */
public class Quality implements Serializable {

	private static final long serialVersionUID = 4381729304582710391L;

	private String name;
	private String key;
	private int DEFAULT;

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public int getDEFAULT() {
		return DEFAULT;
	}

}
