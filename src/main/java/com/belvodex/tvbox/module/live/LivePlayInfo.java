/*
 * Bean holding a live channel's id and name, which Gson serializes as the "live" object inside a
 * PlayInfo.
 */
package com.belvodex.tvbox.module.live;

public class LivePlayInfo {
	/**
	 * Gson uses the field names as JSON keys, so renaming these changes the JSON sent to the
	 * player.
	 */
	private String liveid;
	private String livename;
	
	public String getLiveid() {
		return liveid;
	}
	
	public void setLiveid(String liveid) {
		this.liveid = liveid;
	}
	
	public String getLivename() {
		return livename;
	}
	
	public void setLivename(String livename) {
		this.livename = livename;
	}
}
