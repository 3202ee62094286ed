/*
 * A serializable playback history record, stored as one row of history_table through the
 * org.cherry persistence annotations. Each annotated field maps to a column with the history_
 * prefix, and _id uses a generated value. Besides the fields that CollectionItem also has, it
 * keeps playtimes, duration, the play source, source position, site and an xstmExt string. The
 * class only gets and sets values, with no checks, so any field can be null or 0.
 */
package com.belvodex.tvbox.model;

import android.provider.BaseColumns;

import java.io.Serializable;

import org.cherry.persistence.annotations.Column;
import org.cherry.persistence.annotations.GeneratedValue;
import org.cherry.persistence.annotations.GenerationType;
import org.cherry.persistence.annotations.Id;
import org.cherry.persistence.annotations.Table;

@Table(name = "history_table")
public class HistoryItem implements Serializable {

	private static final long serialVersionUID = 7010697929492568229L;
	/**
	 * Defaults to 0. Its value comes from the GenerationType.AUTO strategy, not from the setters.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private int _id;
	@Column(name = "history_refurl")
	private String refurl;
	@Column(name = "history_id")
	private String videoId;
	@Column(name = "history_cat")
	private int cat;
	@Column(name = "history_title")
	private String title;
	@Column(name = "history_cover")
	private String cover;
	@Column(name = "history_area")
	private String area;
	@Column(name = "history_upinfo")
	private String upinfo;
	@Column(name = "history_isfinish")
	private String isFinish;
	/**
	 * playtimes and duration are stored as strings, so any arithmetic on them needs parsing first.
	 */
	@Column(name = "history_playtimes")
	private String playtimes;
	@Column(name = "history_score")
	private String score;
	@Column(name = "history_duration")
	private String duration;
	@Column(name = "history_source")
	private String source;
	/**
	 * An int column that defaults to 0. It is kept beside site, the source stored as a string.
	 */
	@Column(name = "history_position")
	private int sourcePosition; // 播放的源位置
	
	@Column(name = "history_site")
	private String site; // 播放的源字符串
	
	@Column(name = "history_xstm_ext")
	private String xstmExt; // 字符串形式
	
	private int isMini;

	/**
	 * These constants are Java field names, not column names. For example, HISTORY_SOURCE_POSITION
	 * is "sourcePosition", the field stored in column history_position. BaseColumns adds _ID,
	 * which matches _id.
	 */
	public interface HistoryDataColumns extends BaseColumns {
		public static final String HISTORY_VIDEOID = "videoId";
		public static final String HISTORY_REFURL = "refurl";
		public static final String HISTORY_CAT = "cat";
		public static final String HISTORY_TITLE = "title";
		public static final String HISTORY_COVER = "cover";
		public static final String HISTORY_AREA = "area";
		public static final String HISTORY_UPINFO = "upinfo";
		public static final String HISTORY_ISFINISH = "isFinish";
		public static final String HISTORY_PLAYTIMES = "playtimes";
		public static final String HISTORY_SCORE = "score";
		public static final String HISTORY_DURATION = "duration";// 时长
		public static final String HISTORY_SOURCE = "source";// 播放地址
		public static final String HISTORY_SOURCE_POSITION = "sourcePosition";// 播放的源位置
		public static final String HISTORY_XSTM_EXT = "xstmExt";// 弦声字符串
		public static final String HISTORY_SOURCE_SITE = "site";
	}


	/**
	 * @return the xstmExt
	 */
	public String getXstmExt() {
		return xstmExt;
	}

	/**
	 * @param xstmExt the xstmExt to set
	 */
	public void setXstmExt(String xstmExt) {
		this.xstmExt = xstmExt;
	}

	/**
	 * @return the site
	 */
	public String getSite() {
		return site;
	}

	/**
	 * @param site the site to set
	 */
	public void setSite(String site) {
		this.site = site;
	}

	/**
	 * @return the sourcePosition
	 */
	public int getSourcePosition() {
		// Returns 0 on a record whose position was never set.
		return sourcePosition;
	}

	/**
	 * @param sourcePosition the sourcePosition to set
	 */
	public void setSourcePosition(int sourcePosition) {
		this.sourcePosition = sourcePosition;
	}

	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @param source the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * @return the duration
	 */
	public String getDuration() {
		return duration;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(String duration) {
		this.duration = duration;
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

	public String getPlaytimes() {
		return playtimes;
	}

	public void setPlaytimes(String playtimes) {
		this.playtimes = playtimes;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * @return the isMini
	 */
	public int getIsMini() {
		return isMini;
	}

	/**
	 * @param isMini
	 *            the isMini to set
	 */
	public void setIsMini(int isMini) {
		this.isMini = isMini;
	}

}
