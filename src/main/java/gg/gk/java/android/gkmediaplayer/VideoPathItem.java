/*
 * Holds one segment's URL and duration, which stays 0 unless set; create treats 0 as unknown.
 */
package gg.gk.java.android.gkmediaplayer;

public class VideoPathItem {
	private String itemPath;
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
