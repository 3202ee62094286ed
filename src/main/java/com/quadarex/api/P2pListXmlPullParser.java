/*
 * Fetches the stream through GetDataFromServer, walks it with a pull parser and makes a Channel
 * from every channel start tag, wherever it sits. Any parse error drops the whole list, and the
 * stream is closed in every case.
 */
package com.quadarex.api;

import android.util.Xml;

import com.quadarex.bean.Channel;
import com.quadarex.util.GetDataFromServer;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the P2P (HD) list of this device:
 * &lt;p2plist&gt;&lt;channel id="..." server="..." format="ts" title="..."/&gt;...&lt;/p2plist&gt;.
 * Returns null when it can't be had or read.
 */
public class P2pListXmlPullParser {

	public static ArrayList<Channel> getP2pList(String url) {
		InputStream in = GetDataFromServer.getData(url);
		if (in == null) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");
			ArrayList<Channel> list = new ArrayList<Channel>();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "channel".equals(parser.getName())) {
					Channel channel = new Channel();
					// An attribute that is missing leaves the matching field null.
					channel.id = parser.getAttributeValue(null, "id");
					channel.server = parser.getAttributeValue(null, "server");
					channel.format = parser.getAttributeValue(null, "format");
					channel.title = parser.getAttributeValue(null, "title");
					// tvId copies id and tn is 1 while urlList stays empty; url is never set.
					channel.tvId = channel.id;
					channel.tn = 1;
					channel.urlList = new ArrayList<String>();
					list.add(channel);
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}
}
