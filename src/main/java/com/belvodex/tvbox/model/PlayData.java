/*
 * A Gson wrapper whose data holds one episode's title and xstm.
 */
package com.belvodex.tvbox.model;

/**
 * 剧集播放数据
 */
public class PlayData {

	private PlayDataDetail data;

	public PlayDataDetail getData() {
		return data;
	}

}
