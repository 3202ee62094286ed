/*
 * Top-level object that WebControlManager.startPlay serializes to JSON with Gson and passes to the
 * remote player. It holds the play type, live details and VOD details; null fields are left out by
 * Gson's default settings.
 */
package com.belvodex.tvbox.module.live;

public class PlayInfo {
	private String playtype;
	private LivePlayInfo live;
	private VodPlayInfo vod;
	
	public String getPlaytype() {
		return playtype;
	}

	public void setPlaytype(String playtype) {
		this.playtype = playtype;
	}

	public LivePlayInfo getLive() {
		return live;
	}

	public void setLive(LivePlayInfo live) {
		this.live = live;
	}

	public VodPlayInfo getVod() {
		return vod;
	}

	public void setVod(VodPlayInfo vod) {
		this.vod = vod;
	}
}
