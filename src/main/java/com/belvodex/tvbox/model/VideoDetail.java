package com.belvodex.tvbox.model;

/**
 * Reply of videoDetail: the title's details under "data".
 */
public class VideoDetail {

	private VideoDetailData data;

	public VideoDetailData getData() {
		return data;
	}

}
