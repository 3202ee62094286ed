package com.belvodex.tvbox.tools;

import android.text.TextUtils;

import java.io.File;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;

/**
 * 错误上报统计类
 */
public class ReportManager {
	private static final String TAG = "ReportManager";

	public static String ERROR_TYPE_NORMAL = "0";// 正常

	public static String ERROR_TYPE_RESOLVE = "1";// 地址解析失败

	public static String ERROR_TYPE_PLAY = "2";// 开播超时

	public static String ERROR_TYPE_DEAD = "3";// 黑屏或死机

	public static String ERROR_TYPE_KADUN = "4";// 卡顿

	public static String VIDEO_TYPE_FILM = "1";

	public static String VIDEO_TYPE_TV = "2";

	public static String VIDEO_TYPE_VARIETY = "3";

	public static String VIDEO_TYPE_ANIME = "4";

	public static String VIDEO_TYPE_OTHER = "5";

	/** 直播 **/
	public static final String STT_LIVE = "1";

	/** 点播 **/
	public static final String STT_VOD = "0";

	private static final String ROOT_DIR = "belvodexTV";

	/** 文件夹分类符---"/" **/
	private static final String CHARACTER_DIVIDER = File.separator;

	/** 自动化测试日志存储目录 **/
	private static final String LOG_AUTOTEST = "autotest/";

	/** 崩溃日志路径 **/
	private static final String LOG_DIRECTION = "crash_log/";

	/**
	 * 进行播放失败数据统计
	 * 
	 * @param stt
	 *            0 点播 1直播
	 * @param vn
	 *            片名 请做url编码
	 * @param id
	 *            影片id
	 * @param cat
	 *            片子分类 1电影 2电视 3综艺 4动漫 5其他
	 * @param e
	 *            状态 0正常 1解析失败 2开播超时 3花屏或黑屏 4卡顿
	 * @param f
	 *            站点 请做url编码
	 * @param flt
	 *            安装盒子后的手控优酷，国产libvlc播放.
	 * @param qua
	 *            提交流畅度(标清:sc 高清:hc 超清:cc)
	 * @param url
	 *            播放地址 请做url编码
	 * @param pt
	 *            开播时间 设备等待开播的时长（单位s）
	 * @param et
	 *            设备卡的时长（单位s）
	 * @param ec
	 *            卡顿次数
	 * */
	public static void newReport(String vn, String stt, String id,
			String cat, String e, String flt, String f, String qua, String url,
			String pt, String et, String ec) {
		// Reports without a status or a play address are dropped silently. Every other field is
		// optional.
		if (TextUtils.isEmpty(e) || TextUtils.isEmpty(url)) {
			return;
		}
		// The millisecond timestamp is sent as rnd, so two reports of the same play still give
		// different URLs.
		final String random = Long.toString(System.currentTimeMillis());
		HttpUtils httpUtils = new HttpUtils();
		// Fire-and-forget: the empty callbacks mean a failed report is neither retried nor logged.
		httpUtils.send(HttpRequest.HttpMethod.POST,
				getNewReportUrl(vn, stt, id, cat, e, flt, f, qua, url, pt, et, ec, random),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}
				});
	}

	/**
	 * http请求字符串拼接
	 */
	public static String getNewReportUrl(String vn, String stt,
			String id, String cat, String e, String flt, String f, String qua,
			String url, String pt, String et, String ec, String rnd) {
		// Values are appended as given, with no encoding, so callers must URL-encode vn, f and url
		// as the newReport docs require. stt, e and url are always present, and a null one becomes
		// the text "null". The rest are left out when empty.
		StringBuffer sb = new StringBuffer("http://stats.example/report.html?");
		sb.append("stt=" + stt);
		if (!TextUtils.isEmpty(vn)) {
			sb.append("&vn=" + vn);
		}
		if(!TextUtils.isEmpty(flt)){
			sb.append("&flt=" + flt);
		}
		if (!TextUtils.isEmpty(id)) {
			sb.append("&id=" + id);
		}
		if (!TextUtils.isEmpty(cat)) {
			// The category is sent under the key "type", not "cat".
			sb.append("&type=" + cat);
		}
		sb.append("&fqtg=1");
		sb.append("&mod=" + MobileUtil.getProductType());
		sb.append("&cm=" + MobileUtil.getCpuName());
		sb.append("&e=" + e);
		if (!TextUtils.isEmpty(f)) {
			sb.append("&f=" + f);
		}
		if (!TextUtils.isEmpty(qua)) {
			sb.append("&qua=" + qua);
		}
		sb.append("&url=" + url);
		if (!TextUtils.isEmpty(pt)) {
			sb.append("&pt=" + pt);
		}
		if (!TextUtils.isEmpty(et)) {
			sb.append("&et=" + et);
		}
		if (!TextUtils.isEmpty(ec)) {
			sb.append("&ec=" + ec);
		}
		sb.append("&rnd=" + rnd);
		return sb.toString();
	}

	/**
	 * 自动化测试结果，生成本地文件 写入内存卡 (直播流)
	 * 
	 * @param e
	 *            状态 0正常 1解析失败 2开播超时 3花屏或黑屏 4卡顿
	 * @param f
	 *            站点 请做url编码
	 * @param url
	 *            播放地址 请做url编码
	 * @param pt
	 *            开播时间 设备等待开播的时长（单位s）
	 * */
	public static void writeAutoTestLiveLog(String e, String f, String url,
			String pt) {
		// One pipe-separated line per result: app tag, version, model, CPU, status, site, address,
		// start time. Fields are not escaped, so a '|' inside one shifts the columns that follow.
		StringBuffer s = new StringBuffer();
		s.append("BelvodexTv");
		s.append("|");
		s.append(MobileUtil.getVersionName());
		s.append("|");
		s.append(MobileUtil.getProductType());
		s.append("|");
		s.append(MobileUtil.getCpuName());
		s.append("|");
		s.append(e);
		s.append("|");
		s.append(f);
		s.append("|");
		s.append(url);
		s.append("|");
		s.append(pt);
		s.append("\n");

		// Without an SD card the result is discarded.
		if (MobileUtil.isSDCardExists()) {
			File file = getAutoTestLogFile();
			if (!file.exists()) {
				file.mkdirs();
			}

			// The third argument true appends, so the file keeps adding results across runs.
			FileUtil.writeString(getAutoTestLogFileName("autotest-result.txt"),
					s.toString(), true);
		}
	}

	/**
	 * 自动化测试日志，输出到文件时 日志的名称
	 * 
	 * @param fileName
	 *            文件名
	 * @return String
	 * */
	public static String getAutoTestLogFileName(String fileName) {
		// The SD card path is joined directly to ROOT_DIR, so it must end with a separator. This
		// must build the same directory as getAutoTestLogFile.
		String path = new StringBuilder(String.valueOf(MobileUtil.getSdCardPath()))
				.append(ROOT_DIR).append(CHARACTER_DIVIDER).append(LOG_AUTOTEST)
				.append(fileName).toString();
		return path;
	}

	/**
	 * 自动化测试日志，输出到文件时 日志的路径
	 * 
	 * @return String
	 * */
	public static File getAutoTestLogFile() {
		String path = new StringBuilder(String.valueOf(MobileUtil.getSdCardPath()))
				.append(ROOT_DIR).append(CHARACTER_DIVIDER).append(LOG_AUTOTEST)
				.toString();
		return new File(path);
	}
}
