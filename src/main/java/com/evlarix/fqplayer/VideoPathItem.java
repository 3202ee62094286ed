/*
 * Holds one playable path and its duration, which stays 0 unless set.
 */
package com.evlarix.fqplayer;

public class VideoPathItem {

	private String itemPath;


	/**
	 * create reads 0 as an unknown duration.
	 */
	private int itemDuration = 0;

	

	public int getItemDuration() {
		return itemDuration;
	}

	public void setItemDuration(int itemDuration) {
		this.itemDuration = itemDuration;
	}

	public String getItemPath() {
		return itemPath;
	}

	public void setItemPath(String itemPath) {
		this.itemPath = itemPath;
	}
}
