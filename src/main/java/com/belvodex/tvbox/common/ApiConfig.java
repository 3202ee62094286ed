/*
 * Collects the server endpoint URLs, each formed by joining one base address with a path, and
 * builds playback request URLs from a source address plus query parameters. The two constants
 * ending in "channelId=" are prefixes, and callers append the channel id directly to them.
 */
package com.belvodex.tvbox.common;

import android.text.TextUtils;

import com.belvodex.tvbox.tools.MakerUtil;

public class ApiConfig {

	private final static String BASE_URL = "http://api.videoportal.example/tvbox/";

	// 获取推荐首页数据
	public static final String URL_INDEX = BASE_URL + "index";

	public static final String URL_SLIDE = BASE_URL + "slide";

	public static final String URL_WELCOME = BASE_URL + "welcome";

	public static final String FEEDBACK_FILE_UPLOAD = "http://feedback.m.videoportal.example/intf/UploadAction";

	public static final String REPORT = "http://s.api.videoportal.example/report.html";

	public static final String URL_CHANNEL_LIST = BASE_URL + "channelList";

	public static final String URL_FILTER_ITEMS_BY_CHANNEL = BASE_URL
			+ "getFilterByChannel?channelId=";

	public static final String URL_GET_VIDEO_BY_TAG = BASE_URL
			+ "getVideoByTag";

	public static final String URL_INDEX_PLAY_DATA = BASE_URL
			+ "indexPlayData";

	public static final String URL_DIANSHIJIA = BASE_URL + "dianshijia";

	public static final String URL_UPGRADE = BASE_URL + "upgrade";

	public static final String URL_TOPIC = BASE_URL + "zt";

	public static final String URL_VIDEO_DETAIL = BASE_URL + "videoDetail";

	public static final String URL_LIVE_VIDEO_LIST = BASE_URL + "liveVideoList";

	public static final String URL_LIVE_STATION = BASE_URL + "liveStation";

	public static final String URL_SERVER_TIME = BASE_URL + "servertime";

	public static final String URL_SERVER_CONF = BASE_URL + "keylist";

	public static final String URL_GET_TAG_BY_CHANNEL = BASE_URL
			+ "gettagbychannel?channelId=";

	public static final String URL_GET_VIDEO_MORE_BY_TAG = BASE_URL
			+ "getvideobytag";

	public static final String URL_VIDEO_UPINFO = BASE_URL + "getVideoUpinfo";

	public static final String URL_GET_PLAY_DATA = BASE_URL
			+ "getPlayData";

	public static final String URL_SEARCH_VIDEO_BY_PY = BASE_URL
			+ "searchVideoByPy";
	
	public static final String URL_SEARCH_VIDEO_BY_KW = BASE_URL
			+ "searchVideoByKw";

	public static final String URL_LB_CHANNEL = BASE_URL + "lbChannel";

	public static final String URL_LB_PLAY_DATA = BASE_URL
			+ "lbPlayData";

	public static final String URL_RANDOM_VIDEO = BASE_URL + "randVideo";
	
	public static final String URL_HOT_WORD = BASE_URL + "hotword";
	
	public static final String URL_SEARCH_VIDEO_BY_CAT = BASE_URL + "searchVideoByCat";
	
	public static final String URL_GET_ZY_VIDEO = BASE_URL + "getZYEpisode";

	public static final String URL_GET_MORE_ZY_EPISODE = BASE_URL + "getMoreZYEpisode";
	
	public static final String URL_GET_SITES = BASE_URL + "getSites";
	
	public static final String URL_GET_YUNPAN_PLAYLINK = BASE_URL + "getYunpanPlaylink";

	/**
	 * Produces xstm + MakerUtil.getMakerTails(xstm) + "?" followed by "&quality=", "&fp=" and each
	 * key=value pair from xstmExt; a null or empty xstmExt adds nothing. Example with tail T: xstm
	 * "V", quality "1", fp "f" and xstmExt "a=1&b=&c&x=2=3" give "VT?&quality=1&fp=f&a=1&b=&x=2".
	 */
	public static String getMovieCrackInfo(String xstm, String quality,
			String xstmExt, String fp) {
		StringBuffer sb = new StringBuffer(xstm + MakerUtil.getMakerTails(xstm)
				+ "?");
		sb.append("&quality=" + quality);
		sb.append("&fp=" + fp);
		if (!TextUtils.isEmpty(xstmExt)) {
			String[] xstm_ext_array = xstmExt.split("&");
			if (xstm_ext_array != null && xstm_ext_array.length > 0) {
				for (int i = 0; i < xstm_ext_array.length; i++) {
					String xstm_ext_array_key_value = xstm_ext_array[i];
					// Pieces without "=" (like "c") are skipped. Splitting with limit -1 keeps an
					// empty value, so "b=" stays "&b=". Only the first two fields are used, so
					// "x=2=3" becomes "&x=2".
					if (!TextUtils.isEmpty(xstm_ext_array_key_value)
							&& xstm_ext_array_key_value.contains("=")) {
						sb.append("&"
								+ xstm_ext_array_key_value.split("=", -1)[0]
								+ "="
								+ xstm_ext_array_key_value.split("=", -1)[1]);
					}
				}
			}
		}
		return sb.toString();
	}
}
