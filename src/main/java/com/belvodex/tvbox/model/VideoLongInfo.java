/*
 * Holds one page of a film list for a tag: the tag id, a flag for the mini homepage, the total
 * count and the items. addVideoLongInfo folds later pages into the same object, starting over
 * whenever the tag changes.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoLongInfo implements Serializable {

	private static final long serialVersionUID = -73869121583886365L;

	private String tagId;

	/**
	 * 是否是微型云播首页，0：否 1：是
	 */
	private String isMini;

	/**
	 * 电影总数
	 */
	private String count;

	/**
	 * 电影列表
	 */
	private ArrayList<VideoLongItem> list;

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getIsMini() {
		return isMini;
	}

	public void setIsMini(String isMini) {
		this.isMini = isMini;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public ArrayList<VideoLongItem> getList() {
		return list;
	}

	public void setList(ArrayList<VideoLongItem> list) {
		this.list = list;
	}

	/**
	 * When tag ids match, only items are appended and this object's isMini and count stay as they
	 * were; when they differ, the old items are cleared and all three header fields come from the
	 * new page. Example: holding tag "a" with 20 items, adding a 20-item "a" page gives 40; a
	 * 20-item "b" page gives 20. This object's tagId must already be set.
	 */
	public void addVideoLongInfo(VideoLongInfo videoLongInfo) {
		if (list == null)
			list = new ArrayList<VideoLongItem>();
		if (!this.tagId.equals(videoLongInfo.getTagId())) {
			list.clear();
			this.tagId = videoLongInfo.tagId;
			this.isMini = videoLongInfo.isMini;
			this.count = videoLongInfo.count;
		}
		list.addAll(videoLongInfo.getList());
	}

	@Override
	public String toString() {
		return "VideoLongInfo [tagId=" + tagId + ", isMini=" + isMini
				+ ", count=" + count + ", list=" + list + "]";
	}

}
