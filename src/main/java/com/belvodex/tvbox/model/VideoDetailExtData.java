/*
 * Carries one related title of the detail reply as plain strings; with getters only and no
 * setters, an instance holds whatever values it was built with for its whole life.
 */
package com.belvodex.tvbox.model;

/**
 * One related title in the detail reply's extData.
 */
public class VideoDetailExtData {

	private String id;
	private String cat;
	private String title;
	private String cover;
	private String score;
	private String finish;
	private String upinfo;

	public String getId() {
		return id;
	}

	public String getCat() {
		return cat;
	}

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

	public String getScore() {
		return score;
	}

	public String getFinish() {
		return finish;
	}

	public String getUpinfo() {
		return upinfo;
	}

}
