/*
 * A serializable video record stored as one row of collection_table through the org.cherry
 * persistence annotations. Each field maps to a column with the collection_ prefix, and _id uses a
 * generated value. The class does no checking, so any field can be null or 0.
 */
package com.belvodex.tvbox.model;

import android.provider.BaseColumns;

import java.io.Serializable;

import org.cherry.persistence.annotations.Column;
import org.cherry.persistence.annotations.GeneratedValue;
import org.cherry.persistence.annotations.GenerationType;
import org.cherry.persistence.annotations.Id;
import org.cherry.persistence.annotations.Table;

@Table(name = "collection_table")
public class CollectionItem implements Serializable {

	private static final long serialVersionUID = -3838231433949523085L;
	/**
	 * Defaults to 0. Its value comes from the GenerationType.AUTO strategy, not from the setters.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private int _id;
	@Column(name = "collection_refurl")
	private String refurl;
	@Column(name = "collection_id")
	private String videoId;
	/**
	 * Stored as an int, while the other descriptive fields are strings.
	 */
	@Column(name = "collection_cat")
	private int cat;
	@Column(name = "collection_title")
	private String title;
	@Column(name = "collection_cover")
	private String cover;
	@Column(name = "collection_area")
	private String area;
	@Column(name = "collection_upinfo")
	private String upinfo;
	/**
	 * isFinish and score are kept as strings, not as a boolean and a number.
	 */
	@Column(name = "collection_isfinish")
	private String isFinish;
	@Column(name = "collection_score")
	private String score;

	/**
	 * These constants are Java field names, not column names. For example, COLLECTION_VIDEOID is
	 * "videoId", the field stored in column collection_id. BaseColumns adds _ID, which matches the
	 * _id field.
	 */
	public interface CollectionDataColumns extends BaseColumns {
		public static final String COLLECTION_VIDEOID = "videoId";
		public static final String COLLECTION_REFURL = "refurl";
		public static final String COLLECTION_CAT = "cat";
		public static final String COLLECTION_TITLE = "title";
		public static final String COLLECTION_COVER = "cover";
		public static final String COLLECTION_AREA = "area";
		public static final String COLLECTION_UPINFO = "upinfo";
		public static final String COLLECTION_ISFINISH = "isFinish";
		public static final String COLLECTION_SCORE = "score";
	}

	public String getRefurl() {
		return refurl;
	}

	public void setRefurl(String refurl) {
		this.refurl = refurl;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public int getCat() {
		return cat;
	}

	public void setCat(int cat) {
		this.cat = cat;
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

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getUpinfo() {
		return upinfo;
	}

	public void setUpinfo(String upinfo) {
		this.upinfo = upinfo;
	}

	public String getIsFinish() {
		return isFinish;
	}

	public void setIsFinish(String isFinish) {
		this.isFinish = isFinish;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

}
