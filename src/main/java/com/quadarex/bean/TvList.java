/*
 * ids keeps the menus in document order, because menu, the HashMap from id to name, keeps no
 * order.
 */
package com.quadarex.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The channel list: the server base that relative URLs and icons are joined to, the menu ids in
 * order with their names, and the channels.
 */
public class TvList {
	public String server;
	public ArrayList<Integer> ids;
	public HashMap<Integer, String> menu;
	public ArrayList<Channel> channels;
}
