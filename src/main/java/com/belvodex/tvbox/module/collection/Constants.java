/*
 * Collects string keys for saved-video and watch-history records. Each COLLECTION_ constant names
 * one attribute of a favourite (id, title, cover, score, category, reference URL, update info,
 * running state, area), and the HISTORY_ set adds play count, duration, source, source position,
 * site and an xstm_ext value. The values are only names; their types and meanings are set wherever
 * they are read.
 */
package com.belvodex.tvbox.module.collection;

public class Constants {

	/**
	 * The value is "collection_id", and HISTORY_VIDEOID's value is "history_id"; neither string
	 * contains "video", so match keys through these constants.
	 */
	public static final String COLLECTION_VIDEOID = "collection_id";

	public static final String COLLECTION_TITLE = "collection_title";

	public static final String COLLECTION_COVER = "collection_cover";

	public static final String COLLECTION_SCORE = "collection_score";

	// 类型，1电影 2电视剧 3综艺 4动漫 5短片 6音乐 7直播
	public static final String COLLECTION_CAT = "collection_cat";

	public static final String COLLECTION_REFURL = "collection_refurl";

	/**
	 * 更新至多少集
	 */
	public static final String COLLECTION_UPINFO = "collection_upinfo";

	/**
	 * 是否是连载中
	 */
	public static final String COLLECTION_ISFINISH = "collection_isfinish";

	public static final String COLLECTION_AREA = "collection_area";

	/**
	 * Shared by both record kinds, and equal to BaseColumns._ID.
	 */
	public static final String COM_AUTO_ID = "_id";

	public static final String HISTORY_VIDEOID = "history_id";

	public static final String HISTORY_TITLE = "history_title";

	public static final String HISTORY_COVER = "history_cover";

	public static final String HISTORY_SCORE = "history_score";

	/**
	 * 最后一次收看的期数
	 */
	public static final String HISTORY_UPINFO = "history_upinfo";

	public static final String HISTORY_AREA = "history_area";

	// 类型，1电影 2电视剧 3综艺 4动漫 5短片 6音乐 7直播
	public static final String HISTORY_CAT = "history_cat";

	public static final String HISTORY_ISFINISH = "history_isfinish";

	public static final String HISTORY_REFURL = "history_refurl";

	public static final String HISTORY_PLAYTIMES = "history_playtimes";

	public static final String HISTORY_DURATION = "history_duration";

	/**
	 * 本次播放源
	 */
	public static final String HISTORY_SOURCE = "history_source";
	
	/**
	 * The value is "history_position", without "source", so keys must come from this constant, not
	 * from a string built out of its name.
	 */
	public static final String HISTORY_SOURCE_POSITION = "history_position";
	
	public static final String HISTORY_SOURCE_SITE = "history_site";

	/**
	 * 首次打开 xstm_ext
	 */
	public static final String HISTORY_XSTM_EXT = "history_xstm_ext";

}
