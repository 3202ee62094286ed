/*
 * Filled by Gson. Numbers such as score, year, serieCount and duration arrive as text, and flags
 * as strings, so callers compare and parse them themselves.
 */
package com.belvodex.tvbox.model;

import java.util.List;

/**
 * One title's details: the text of the detail page, its related titles (extData) and its play
 * sources (sites).
 */
public class VideoDetailData {

	private String id;
	private String cat;
	private String title;
	/**
	 * "true" for a paid title.
	 */
	private String vip;
	/**
	 * 更新至：集数 (cat 2/4) 或期数 (cat 3)
	 */
	private String upinfo;
	private String serieCount;
	/**
	 * "1" when finished.
	 */
	private String finish;
	private String cover;
	private String score;
	/**
	 * The four arrays stay null when the reply omits them.
	 */
	private String[] actor;
	private String[] director;
	private String[] area;
	private String[] moviecat;
	private String year;
	/**
	 * 时长（秒）
	 */
	private String duration;
	private String word;
	/**
	 * The related titles; null when the reply has none.
	 */
	private List<VideoDetailExtData> extData;
	/**
	 * May be null or empty when no source plays the title.
	 */
	private List<VideoDeailSiteItem> sites;

	public String getId() {
		return id;
	}

	public String getCat() {
		return cat;
	}

	public String getTitle() {
		return title;
	}

	public String getVip() {
		return vip;
	}

	public String getUpinfo() {
		return upinfo;
	}

	public String getSerieCount() {
		return serieCount;
	}

	public String getFinish() {
		return finish;
	}

	public String getCover() {
		return cover;
	}

	public String getScore() {
		return score;
	}

	public String[] getActor() {
		return actor;
	}

	public String[] getDirector() {
		return director;
	}

	public String[] getArea() {
		return area;
	}

	public String[] getMoviecat() {
		return moviecat;
	}

	public String getYear() {
		return year;
	}

	public String getDuration() {
		return duration;
	}

	public String getWord() {
		return word;
	}

	public List<VideoDetailExtData> getExtData() {
		return extData;
	}

	public List<VideoDeailSiteItem> getSites() {
		return sites;
	}

}
