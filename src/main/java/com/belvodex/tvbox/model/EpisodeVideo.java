/*
 * A serializable record of one episode: its number, video id and play URL, plus new and enabled
 * flags.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * 视频集数，每集的视频id
 */
public class EpisodeVideo implements Serializable {
	private static final long serialVersionUID = -2532075062443882381L;

	/**
	 * id and playUrl start as "" rather than null, so a fresh instance can be read without null
	 * checks.
	 */
	private String id = "";
	private String playUrl = "";
	/**
	 * A new instance is not new, is enabled, and has episode 0 until the setters change that.
	 */
	private boolean isNew = false;
	private int episode;
	private boolean isEnable = true;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	/**
	 * @return the episode
	 */
	public int getEpisode() {
		return episode;
	}

	/**
	 * @param episode
	 *            the episode to set
	 */
	public void setEpisode(int episode) {
		this.episode = episode;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

}
