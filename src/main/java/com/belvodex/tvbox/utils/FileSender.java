/*
 * File-system helpers plus a log uploader. sendFiles walks the top level of one folder and hands
 * each .log file to upload. upload streams the file gzip-compressed as a POST body and reports
 * whether the server answered with a code below 300. A failure is logged for that file and the
 * walk goes on with the next one.
 */
package com.belvodex.tvbox.utils;

import com.belvodex.tvbox.common.ApiConfig;
import com.belvodex.tvbox.tools.FileUtils;
import com.belvodex.tvbox.tools.MobileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

/**
 * File helpers of the older screens: sizes, making a file with its folders, and sending the log
 * files of a folder to the feedback server.
 */
public class FileSender {

	/** Bytes taken by a file, or by everything under a folder. */
	public static long getFileSize(File file) {
		return FileUtils.countDirSize(file);
	}

	/** An empty file at path, its folders made. */
	public static File createFile(String path) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// Any file already at path is deleted first, and a new empty one is then created.
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		return file;
	}

	/**
	 * Uploads each ".log" file of the folder gzipped to the feedback server (runs on the calling
	 * thread); with delete, a file the server took is removed.
	 */
	public static void sendFiles(String dir, boolean delete) {
		File[] files = new File(dir).listFiles();
		// listFiles returns null when dir is missing or is not a folder; files in subfolders are
		// never visited.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(".log")) {
				try {
					// A file is deleted only when upload reports success; with delete false, or
					// after a failed upload, it stays for the next call.
					if (upload(file) && delete) {
						file.delete();
					}
				} catch (IOException e) {
					LogUtils.error("FileSender", e.getMessage(), e);
				}
			}
		}
	}

	private static boolean upload(File file) throws IOException {
		// The token and the file name are URL-encoded as UTF-8, so characters such as '&' or
		// spaces in them don't break the query.
		String url = ApiConfig.FEEDBACK_FILE_UPLOAD + "?mid=" + URLEncoder.encode(MobileUtil.getToken(), "UTF-8")
				+ "&Os=Android&SrcType=tv_log&name=" + URLEncoder.encode(file.getName(), "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		InputStream in = new FileInputStream(file);
		try {
			OutputStream out = new GZIPOutputStream(conn.getOutputStream());
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Closing the gzip stream writes its trailer and ends the request body; this has to
			// happen before getResponseCode, which completes the request and waits for the reply.
			out.close();
			return conn.getResponseCode() < 300;
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
