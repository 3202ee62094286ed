package com.belvodex.tvbox.model;

import android.provider.BaseColumns;

import java.io.Serializable;

import org.cherry.persistence.annotations.Column;
import org.cherry.persistence.annotations.GeneratedValue;
import org.cherry.persistence.annotations.GenerationType;
import org.cherry.persistence.annotations.Id;
import org.cherry.persistence.annotations.Table;

/**
 * Each row is one play setting for a video. _id is the primary key, filled in by the persistence
 * layer when the row is saved.
 */
@Table(name = "play_video_radio_table")
public class PlayVideoRadioItem implements Serializable {

	public interface VideoRadioDataColumns extends BaseColumns {
		public static final String PLAY_VIDEOID = "videoId";
		public static final String PLAY_VIDEO_RADIO = "playVideoRadio";
		public static final String PLAY_CAT = "cat";
		public static final String PLAY_URL = "playUrl";
	}

	/**
	 * 视频ID
	 */
	@Column(name = "play_video_id")
	private String videoId;
	/**
	 * 1画质 2音质
	 */
	@Column(name = "play_video_radio")
	private int playVideoRadio;

	/**
	 * 0视频 1直播 2电视剧 3电影 4综艺 5动漫
	 */
	@Column(name = "play_cat")
	private int cat;

	/**
	 * 需要播放的连接，包括直播连接
	 */
	@Column(name = "play_url")
	private String playUrl;

	/**
	 * 自动设置主键ID
	 */
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Id
	private int _id;

	/**
	 * Changing this value stops previously serialized instances from being read back.
	 */
	private static final long serialVersionUID = 7010697929492568229L;

	public PlayVideoRadioItem() {
	}

	public int getCat() {
		return cat;
	}

	public void setCat(int cat) {
		this.cat = cat;
	}

	public int getPlayVideoRadio() {
		return playVideoRadio;
	}

	public void setPlayVideoRadio(int playVideoRadio) {
		this.playVideoRadio = playVideoRadio;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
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

}
