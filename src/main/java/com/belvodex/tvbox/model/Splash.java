/*
 * Gson uses the no-argument constructor, while the other one lets code build a Splash directly.
 */
package com.belvodex.tvbox.model;

/**
 * Answer of the welcome request: the splash image's URL.
 */
public class Splash {
	private String data;

	public Splash() {
	}

	public Splash(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
