package com.belvodex.tvbox.model;

import java.io.Serializable;
import java.util.List;

/**
 * Holds two result lists, videos and people. Both are null until set, not empty.
 */
public class FindVideoPersonData implements Serializable {
	private static final long serialVersionUID = -8894578609092793575L;
	private List<FindVideoItem> video;
	private List<PersonItem> entry;

	/**
	 * @return the video
	 */
	public List<FindVideoItem> getVideo() {
		return video;
	}

	/**
	 * @param video
	 *            the video to set
	 */
	public void setVideo(List<FindVideoItem> video) {
		this.video = video;
	}

	/**
	 * @return the entry
	 */
	public List<PersonItem> getEntry() {
		return entry;
	}

	/**
	 * @param entry
	 *            the entry to set
	 */
	public void setEntry(List<PersonItem> entry) {
		this.entry = entry;
	}

}
