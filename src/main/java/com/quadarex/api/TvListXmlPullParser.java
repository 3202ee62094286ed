/*
 * Builds a TvList in one pass. The tvlist tag creates the result and its collections, and menu
 * tags fill ids and menu. Each tv tag starts a Channel that collects url texts until its end tag
 * adds it to the list. getTvList downloads the stream and delegates to parse, which closes the
 * stream itself; any exception gives null for the whole list.
 */
package com.quadarex.api;

import android.content.Context;
import android.util.Xml;

import com.quadarex.bean.Channel;
import com.quadarex.bean.TvList;
import com.quadarex.util.GetDataFromServer;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the channel list:
 * <pre>
 * &lt;tvlist server="http://host/"&gt;
 *   &lt;menu id="1" name="..."/&gt;
 *   &lt;tv id="..." numid="..." type="1,2" cid="..." tvid="..." title="..." icon="..." epg="..."&gt;
 *     &lt;url&gt;live/1.m3u8&lt;/url&gt;...
 *   &lt;/tv&gt;
 * &lt;/tvlist&gt;
 * </pre>
 * Returns null when the list can't be had or read.
 */
public class TvListXmlPullParser {

	public static TvList getTvList(String url, Context context) {
		InputStream in = GetDataFromServer.getData(url);
		if (in == null) {
			return null;
		}
		return parse(in);
	}

	static TvList parse(InputStream in) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");
			// Stays null until a tvlist tag is seen; menu and tv tags before it are ignored, and a
			// document without one returns null.
			TvList tvList = null;
			Channel channel = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("tvlist".equals(tag)) {
						tvList = new TvList();
						tvList.server = parser.getAttributeValue(null, "server");
						tvList.ids = new ArrayList<Integer>();
						tvList.menu = new HashMap<Integer, String>();
						tvList.channels = new ArrayList<Channel>();
					} else if ("menu".equals(tag) && tvList != null) {
						// A missing or non-numeric id throws here, and the catch below then
						// discards the whole list.
						int id = Integer.parseInt(parser.getAttributeValue(null, "id"));
						tvList.ids.add(id);
						// A repeated id is added to ids again, and menu keeps only the later name
						// for it.
						tvList.menu.put(id, parser.getAttributeValue(null, "name"));
					} else if ("tv".equals(tag) && tvList != null) {
						channel = new Channel();
						channel.id = parser.getAttributeValue(null, "id");
						channel.numid = parser.getAttributeValue(null, "numid");
						channel.type = parser.getAttributeValue(null, "type");
						channel.cid = parser.getAttributeValue(null, "cid");
						channel.tvId = parser.getAttributeValue(null, "tvid");
						channel.title = parser.getAttributeValue(null, "title");
						channel.icon = parser.getAttributeValue(null, "icon");
						channel.epg = parser.getAttributeValue(null, "epg");
						channel.urlList = new ArrayList<String>();
					} else if ("url".equals(tag) && channel != null) {
						// nextText reads the element's text and leaves the parser on the url end
						// tag; a url outside a tv element is skipped.
						channel.urlList.add(parser.nextText().trim());
					}
				} else if (event == XmlPullParser.END_TAG && "tv".equals(parser.getName()) && channel != null) {
					channel.tn = channel.urlList.size();
					// Example: two url entries give tn 2 and url set to the first; none gives tn 0
					// and url "".
					channel.url = channel.tn > 0 ? channel.urlList.get(0) : "";
					tvList.channels.add(channel);
					channel = null;
				}
			}
			return tvList;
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
