/*
 * Builds a query tail beginning with "&r=" that signs a canonical form of the URL: scheme, host,
 * path and one chosen query parameter, where a parsing error leaves that part partial.
 */
package com.belvodex.tvbox.tools;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URLEncoder;

public class MakerUtil {
	private final static String key = "YOUR_MAKER_KEY";
	public static final String TAG = "MakerUtil";
	// p = md5(key + 参数串 + md5(r)[m[0], m[0]+16))，其中 r 为当前时间戳，
	// m[0] 为 md5(r) 第一个字符映射的值：0-9 为 0-9，a-z/A-Z 为 10-35。

	/**
	 * 
	 * 获取字符串第一个字节取值，如果是数字直接返回值，
	 * 如果是字母则为a-z/A-Z映射到10-35的值,参数不合法时 返回-1
	 * 
	 * @param txt
	 *            要获取的字符串
	 * @return int
	 **/
	private static int getFirstByteIndex(String txt) {
		// Only the first byte counts, e.g. "b7" gives 11 and "%x" gives -1.
		if (txt != null) {
			if ((txt.getBytes())[0] >= '0' && (txt.getBytes())[0] <= '9') {
				return ((txt.getBytes())[0] - '0');
			} else if ((txt.getBytes())[0] >= 'a' && (txt.getBytes())[0] <= 'z') {
				return ((txt.getBytes())[0] - 'a') + 10;
			} else if ((txt.getBytes())[0] >= 'A' && (txt.getBytes())[0] <= 'Z') {
				return ((txt.getBytes())[0] - 'A') + 10;
			}
		}
		return -1;
	}

	public static String getMakerTails(String url) {
		String tails = "";
		if (TextUtils.isEmpty(url)) {
			return tails;
		}
		Uri uri = Uri.parse(url);
		StringBuilder sb = new StringBuilder();
		sb.append(uri.getScheme());
		sb.append("://");
		sb.append(uri.getHost());
		sb.append(uri.getPath());
		sb.append("?");
		try {
			// channel wins; otherwise ismini and url are both taken, and ismini keeps its trailing
			// & even when url is absent.
			String param = uri.getQueryParameter("channel");
			if (param != null) {
				sb.append("channel=").append(param);
			} else {
				param = uri.getQueryParameter("ismini");
				if (param != null) {
					sb.append("ismini=").append(param).append("&");
				}
				// 其次判断是否为拼接的URL链接
				param = uri.getQueryParameter("url");
				if (param != null) {
					sb.append("url=").append(URLEncoder.encode(param));
				}
			}
		} catch (Exception e) {

		}
		String paramString = sb.toString();

		tails += "&r=";
		Long ts = System.currentTimeMillis();
		String md5ts = CodeUtil.toMD5(ts.toString());
		tails += md5ts + "&p=";
		int first = getFirstByteIndex(md5ts);
		String tiemsmsg = "";
		// The slice start comes from r's first character, e.g. 'c' gives 12 and substring(12, 28);
		// a start of 16 or more leaves the slice empty.
		if (first >= 0 && first < 16) {
			tiemsmsg = md5ts.substring(first, first + 16);
		}
		tails += CodeUtil.toMD5(MakerUtil.key + paramString + tiemsmsg);
		return tails;
	}
}
