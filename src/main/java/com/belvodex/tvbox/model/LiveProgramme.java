package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * Pairs a live item with a vod item. Either one may be null.
 */
public class LiveProgramme implements Serializable {
	private static final long serialVersionUID = 1L;
	private LiveProgrammeItem live;
	private LiveProgrammeItem vod;

	/**
	 * @return the live
	 */
	public LiveProgrammeItem getLive() {
		return live;
	}

	/**
	 * @param live
	 *            the live to set
	 */
	public void setLive(LiveProgrammeItem live) {
		this.live = live;
	}

	/**
	 * @return the vod
	 */
	public LiveProgrammeItem getVod() {
		return vod;
	}

	/**
	 * @param vod
	 *            the vod to set
	 */
	public void setVod(LiveProgrammeItem vod) {
		this.vod = vod;
	}

}
