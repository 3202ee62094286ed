/*
 * The shared base of the list screens' poster items: its protected fields are reached directly by
 * subclasses, and only the title can be changed after building, through setTitle.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * Fields shared by the poster items of the lists (filter results, channel lists, home tiles).
 * Gson fills them by name; cat is kept as a string, as the screens pass it on as a String extra.
 */
public class VideoItem implements Serializable {

	/**
	 * A fixed stream version; without it Java would compute one from the class shape, and any
	 * change to the class would make items serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	protected String id;
	protected String cat;
	protected String title;
	protected String cover;
	protected String score;
	/**
	 * year has no getter in this class, so it is reachable only from subclasses or from the same
	 * package.
	 */
	protected String year;

	public String getId() {
		return id;
	}

	public String getCat() {
		return cat;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public String getScore() {
		return score;
	}
}
