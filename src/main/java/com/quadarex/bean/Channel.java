/*
 * Filled by the list parsers. For channel-list entries, url is the first element of urlList (or
 * "") and tn is its size; P2P entries leave url null.
 */
package com.quadarex.bean;

import java.util.ArrayList;

/**
 * One live channel of the channel list (or of the P2P list: id, server, format). type is the
 * comma-separated list of the menu ids the channel belongs to, tn the number of its sources.
 */
public class Channel {
	public String id;
	public String numid;
	public String url;
	public String epg;
	public String icon;
	public String title;
	public String cid;
	public String type;
	public String tvId;
	public String server;
	public String format;
	public int tn;
	public ArrayList<String> urlList;
}
