package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * Adds text and category fields to VideoItem. The extra fields are null until set.
 */
public class CommendItem extends VideoItem implements Serializable {

	private static final long serialVersionUID = 8273958576373476932L;
	private String upinfo;
	private String finish;
	private String desc;
	/**
	 * The array is stored and returned as given, so callers share one instance.
	 */
	private String[] movieCat;
	private String vType;

	/**
	 * @return the upinfo
	 */
	public String getUpinfo() {
		return upinfo;
	}

	/**
	 * @param upinfo
	 *            the upinfo to set
	 */
	public void setUpinfo(String upinfo) {
		this.upinfo = upinfo;
	}

	/**
	 * @return the finish
	 */
	public String getFinish() {
		return finish;
	}

	/**
	 * @param finish
	 *            the finish to set
	 */
	public void setFinish(String finish) {
		this.finish = finish;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @param desc
	 *            the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * @return the movieCat
	 */
	public String[] getMovieCat() {
		return movieCat;
	}

	/**
	 * @param movieCat
	 *            the movieCat to set
	 */
	public void setMovieCat(String[] movieCat) {
		this.movieCat = movieCat;
	}

	/**
	 * @return the vType
	 */
	public String getvType() {
		return vType;
	}

	/**
	 * @param vType
	 *            the vType to set
	 */
	public void setvType(String vType) {
		this.vType = vType;
	}

}
