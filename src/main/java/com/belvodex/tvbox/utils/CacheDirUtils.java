package com.belvodex.tvbox.utils;

import com.belvodex.tvbox.TvApplication;
import com.belvodex.tvbox.tools.CodeUtil;

import java.io.File;

/**
 * The app's own file cache (splash image, channel icons): one folder, each file named by the MD5
 * of its URL.
 */
public class CacheDirUtils {

	/** The folder, ending in "/"; made when missing. */
	public static String getCacheDir() {
		File dir = new File(TvApplication.getInstance().getCacheDir(), "files");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/** Where the file loaded from url is kept. */
	public static String getFilePath(String url) {
		return getCacheDir() + CodeUtil.toMD5(url);
	}

	public static String getCachedFilePath(String url) {
		return getFilePath(url);
	}
}
