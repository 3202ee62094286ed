/*
 * Opens the saved file and hands it to TvListXmlPullParser.parse, which closes the stream; a
 * missing file, or one that fails to open or parse, gives null.
 */
package com.quadarex.api;

import android.content.Context;

import com.quadarex.bean.TvList;

import java.io.File;
import java.io.FileInputStream;

/**
 * Reads the channel list that XmlFileDownloadThread saved in &lt;filesDir&gt;/qipotv/7potv.xml;
 * null when there is none or it can't be read.
 */
public class TvListDownloadPullParser {

	public static TvList getTvList(Context context) {
		File file = new File(context.getFilesDir(), "qipotv/7potv.xml");
		if (!file.exists()) {
			return null;
		}
		try {
			return TvListXmlPullParser.parse(new FileInputStream(file));
		} catch (Exception e) {
			return null;
		}
	}
}
