/*
 * Builds VideoItem values that describe one video: a title, a total duration, an optional user
 * agent and an ordered list of VideoPathItem segments. These come either from a JSON description
 * or from HLS playlists downloaded into app-private files and then scanned for #EXTINF durations.
 * For JSON with several segments, the platform string from ChipPlatform.getChip() decides how the
 * list is reshaped. MediaUtil may join the segments into a single playlist, written to the cache
 * dir and served by the local HttpServer, or each segment URL may be rewritten to go through that
 * server. The downloaded files, the cache playlist and checkSecondM3u8 are static shared state, so
 * every call writes to the same places.
 */
package gg.gk.java.android.gkmediaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.belvodex.tvbox.d.ChipPlatform;
import com.belvodex.tvbox.system.Application;
import com.belvodex.tvbox.utils.l;
import com.belvodex.tvbox.utils.u;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class VideoItem {
	private String title;
	/**
	 * Units depend on the factory: create, create4Home and createByM3U8 store milliseconds, while
	 * createByHLSUrl stores the plain sum of whole seconds.
	 */
	private int duration = 0;
	/**
	 * Taken from the "User-Agent" entry of the JSON "header" object.
	 */
	private String user_agent;
	/**
	 * Stays null when the JSON has no "videos" key, and is never set by createByM3U8.
	 */
	private List<VideoPathItem> items;
	private boolean isM3U8;

	/**
	 * 分段视频中是否有未标识时长的分段
	 */
	private boolean isNoDurationVideos = false;

	public boolean isNoDurationVideos() {
		return isNoDurationVideos;
	}

	public void setNoDurationVideos(boolean isNoDurationVideos) {
		this.isNoDurationVideos = isNoDurationVideos;
	}

	public String getUser_agent() {
		return user_agent;
	}

	public void setUser_agent(String userAgent) {
		this.user_agent = userAgent;
	}

	public boolean isM3U8() {
		return isM3U8;
	}

	public void setM3U8(boolean isM3U8) {
		this.isM3U8 = isM3U8;
	}

	public static VideoItem createByHLSUrl(String strURL, Context mContext) {

		u.c("VideoItem", "执行createByHLSUrl方法");
		VideoItem videoItem = null;

		videoItem = new VideoItem();

		// Removing the earlier copy means a failed download leaves no file to parse. openFileInput
		// then throws FileNotFoundException, which is caught, and the empty VideoItem is returned
		// rather than null.
		mContext.deleteFile("m3u8");
		try {
			InputStream is = getFromUrl(strURL);
			if (is != null) {
				OutputStream os = openFile(mContext, "m3u8");
				if (os != null) {
					// Copies the stream in chunks of up to 512 KiB until read returns -1.
					byte[] b = new byte[BUFFER_SIZE];
					int i = 0;
					while ((i = is.read(b)) != -1) {
						u.c("loadLibraryFromUrl()", "正在下载中。。。。");
						os.write(b, 0, i);
					}
				}
				os.close();
				is.close();
			}
			u.c("loadLibraryFromUrl()", "下载完成");
		} catch (Exception e) {
			e.printStackTrace();
		}

		FileInputStream fis;
		try {
			fis = mContext.openFileInput("m3u8");
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			if ("#EXTM3U".equals(br.readLine())) {
				String line = br.readLine();
				int itemCount = 0;
				List<VideoPathItem> items = new ArrayList<VideoPathItem>();
				VideoPathItem item = new VideoPathItem();
				while (line != null) {
					if (line.startsWith("#EXTINF:")) {
						// Takes the text between the tag and the first comma, so "#EXTINF:10,"
						// gives 10. Decimal values such as "9.8" are truncated to whole seconds.
						int comma = line.indexOf(",");
						int itemDuration = (int) Double.parseDouble(line.substring("#EXTINF:".length(), comma < 0 ? line.length() : comma).trim());
						item.setItemDuration(itemDuration);

						itemCount += itemDuration;

						// The line after the tag is read here, so the loop's own readLine moves
						// past the segment URI. A segment whose next line does not start with
						// "http:" is still added, but with a null path.
						line = br.readLine();
						if (line != null && line.startsWith("http:")) {
							item.setItemPath(line);
						}
						items.add(item);
						item = new VideoPathItem();
					}

					line = br.readLine();
					u.c("VideoItem", "读取数据");
				}

				videoItem.setDuration(itemCount);
				videoItem.setItems(items);
			} else {
				videoItem = null;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return videoItem;
	}

	/**
	 * MODE_PRIVATE truncates any existing file of that name. On failure the error is printed and
	 * null is returned.
	 */
	private static OutputStream openFile(Context context, String fileName) {
		FileOutputStream os = null;
		try {
			os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return os;
	}

	/**
	 * Uses 10-second connect and read timeouts. The stream is returned only for status 200; any
	 * other status or any exception yields null, and the caller closes the stream it gets.
	 */
	private static InputStream getFromUrl(String strUrl) {
		InputStream is = null;
		try {
			u.c("getFromUrl", "m3u8Url =" + strUrl);
			URL url = new URL(strUrl);
			u.c("getFromUrl", "begin execute");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000);// 设置超时的时间
			conn.setConnectTimeout(10000);// 设置链接超时的时间
			u.c("getFromUrl", "end execute");
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	@SuppressWarnings("deprecation")
	private static HttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		return httpClient;
	}

	/**
	 * 多段视频
	 */
	public static VideoItem create(final String json) throws Exception {

		// Handles the keys in the JSONObject's iteration order and ignores unknown ones. A
		// "header" object without "User-Agent" raises JSONException, which is rethrown as a plain
		// Exception. When there is no "videos" key the item keeps null items.
		VideoItem videoItem = new VideoItem();
		String playUrl = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null) {
				Iterator<String> jsonIterator = jsonObject.keys();
				while (jsonIterator.hasNext()) {
					String key = jsonIterator.next();
					if ("title".equals(key)) {
						videoItem.setTitle(jsonObject.getString(key));
					} else if ("duration".equals(key)) {
						// Seconds become milliseconds, truncated: 12.5 gives 12500.
						videoItem.setDuration((int) (jsonObject.getDouble(key) * 1000));
					} else if ("header".equals(key)) {
						JSONObject object = jsonObject.getJSONObject(key);
						videoItem.setUser_agent(object.getString("User-Agent"));
					} else if ("isM3U8".equals(key)) {
						videoItem.setM3U8(jsonObject.getBoolean(key));
					} else if ("videos".equals(key)) {
						final JSONArray jsonArray = jsonObject.getJSONArray(key);
						// This is the JSON array length. It, not items.size(), decides whether the
						// multi-segment platform branches apply.
						int len = jsonArray.length();

						List<VideoPathItem> items = MediaUtil.getVideoPathItemList(jsonArray);

						// Checked only when there are two or more segments, so a single segment
						// with duration 0 does not count. A hit returns at once with the paths
						// untouched, which skips every later key in the iteration, such as a
						// "title" not yet reached.
						boolean isNoDurationVideos = false;
						if (items != null && items.size() > 1) {
							for (int i = 0; i < items.size(); i++) {
								VideoPathItem item = items.get(i);
								if (item.getItemDuration() == 0) {
									isNoDurationVideos = true;
									break;
								}
							}
						}

						if (isNoDurationVideos) {
							videoItem.setNoDurationVideos(true);
							videoItem.setItems(items);
							return videoItem;
						}

						// When "isM3U8" is present but false, neither branch changes the list, so
						// the segments are kept as parsed.
						if (!jsonObject.has("isM3U8")) {
							// 无M3U8
							if ((len > 1) && "quanzhi".equals(ChipPlatform.getChip())) {
								u.a("create", "全志方案");
								// The list is replaced by one item holding the joined path. Its
								// duration is left at 0.
								playUrl = MediaUtil.createPlayList4QuanZhi(items, "http://", ".list");
								u.a("VideoItem", "全志>>playUrl=" + playUrl);
								items.clear();
								VideoPathItem mVideoPathItem = new VideoPathItem();
								mVideoPathItem.setItemPath(playUrl);
								items.add(mVideoPathItem);
							} else if ((len > 1) && "amlogic".equals(ChipPlatform.getChip())) {
								u.a("create", "amlogic方案");
								String playList = MediaUtil.createPlayListWithDurations4AmSLogic(items);
								// A fixed file name in the cache dir, so each call overwrites the
								// previous playlist. A failed write is only printed, and the URL
								// below is still built.
								String playListPath = Application.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + "/tmpfile.m3u8";
								try {
									BufferedWriter writer = new BufferedWriter(new FileWriter(playListPath));
									writer.write(playList);
									writer.flush();
									writer.close();
								} catch (Exception e) {
									e.printStackTrace();
								}

								// The local server reads the playlist from disk through the
								// fileStream query parameter, on whatever port HttpServer reports.
								String url = "http://127.0.0.1:" + HttpServer.getInstance().getLocalPort() + "/?fileStream=" + playListPath;
								items.clear();
								VideoPathItem videoPathItem = new VideoPathItem();
								videoPathItem.setItemPath(url);
								items.add(videoPathItem);
							} else if ((len > 1) && ("rockchip".equals(ChipPlatform.getChip()) || "hisi".equals(ChipPlatform.getChip()))) {
								// 处理rockchip平台视频拼接
								u.a("create", "瑞芯微或海斯方案");
								String playList = MediaUtil.createPlayListWithDurations4Rockchip(items);
								String playListPath = Application.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + "/tmpfile.m3u8";
								try {
									BufferedWriter writer = new BufferedWriter(new FileWriter(playListPath));
									writer.write(playList);
									writer.flush();
									writer.close();
								} catch (Exception e) {
									e.printStackTrace();
								}

								String url = "http://127.0.0.1:" + HttpServer.getInstance().getLocalPort() + "/?fileStream=" + playListPath;
								items.clear();
								VideoPathItem videoPathItem = new VideoPathItem();
								videoPathItem.setItemPath(url);
								items.add(videoPathItem);
							} else {
								u.a("create", "默认方案");
								// When the first path contains this host substring, the unmodified
								// list is stored and the method returns, so later keys are not
								// read.
								if (items.get(0).getItemPath().contains("vdn.yunpan.cn")) {
									videoItem.setItems(items);
									return videoItem;
								}

								boolean isLetv = items.get(0).getItemPath().contains("letv");

								// Every path is rewritten unless the lower-cased string from l.i()
								// contains "mele" and the first path contains "letv"; only then
								// are the segments kept direct.
								if (!l.i().toLowerCase().contains("mele") || (l.i().toLowerCase().contains("mele") && !isLetv)) {
									for (int i = 0; i < items.size(); i++) {
										String path = items.get(i).getItemPath().replace("http://", "http://127.0.0.1:" + HttpServer.getInstance().getLocalPort() + "/?realUrl=http://");
										String agent = null;
										try {
											// The header is read again for each segment. When it
											// is missing, the exception is printed, agent stays
											// null and no useragent parameter is added.
											JSONObject header = jsonObject.getJSONObject("header");
											agent = header.getString("User-Agent");
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (TextUtils.isEmpty(agent)) {
											items.get(i).setItemPath(path);
										} else {
											path = path + "&useragent=" + agent;
											items.get(i).setItemPath(path);
										}
									}
								}
							}
						} else {
							// 有M3U8
							if (jsonObject.getBoolean("isM3U8")) {
								u.a("create", "M3U8方案");
								VideoPathItem item = new VideoPathItem();
								// Only the first segment's path survives, and its duration resets
								// to 0.
								item.setItemPath(items.get(0).getItemPath());
								items.clear();
								items.add(item);
							}
						}
						videoItem.setItems(items);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only JSONException is turned into this message, and the original cause is not
			// attached; other runtime exceptions pass through unchanged.
			throw new Exception("Json解析时出现异常");
		}
		return videoItem;
	}

	/**
	 * Parses the JSON like create, with two differences. There is no check for segments that lack
	 * a duration, and in the fallback case the segments are kept exactly as given instead of being
	 * rerouted through the local server.
	 */
	public static VideoItem create4Home(final String json) throws Exception {

		VideoItem videoItem = new VideoItem();
		String playUrl = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null) {
				Iterator<String> jsonIterator = jsonObject.keys();
				while (jsonIterator.hasNext()) {
					String key = jsonIterator.next();
					if ("title".equals(key)) {
						videoItem.setTitle(jsonObject.getString(key));
					} else if ("duration".equals(key)) {
						videoItem.setDuration((int) (jsonObject.getDouble(key) * 1000));
					} else if ("header".equals(key)) {
						JSONObject object = jsonObject.getJSONObject(key);
						videoItem.setUser_agent(object.getString("User-Agent"));
					} else if ("isM3U8".equals(key)) {
						videoItem.setM3U8(jsonObject.getBoolean(key));
					} else if ("videos".equals(key)) {
						final JSONArray jsonArray = jsonObject.getJSONArray(key);
						int len = jsonArray.length();

						List<VideoPathItem> items = MediaUtil.getVideoPathItemList(jsonArray);

						if (!jsonObject.has("isM3U8")) {
							// 无M3U8
							if ((len > 1) && "quanzhi".equals(ChipPlatform.getChip())) {
								u.a("create", "全志方案");
								playUrl = MediaUtil.createPlayList4QuanZhi(items, "http://", ".list");
								u.a("VideoItem", "全志>>playUrl=" + playUrl);
								items.clear();
								VideoPathItem mVideoPathItem = new VideoPathItem();
								mVideoPathItem.setItemPath(playUrl);
								items.add(mVideoPathItem);
							} else if ((len > 1) && "amlogic".equals(ChipPlatform.getChip())) {
								u.a("create", "amSLogic方案");
								String playList = MediaUtil.createPlayListWithDurations4AmSLogic(items);
								String playListPath = Application.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + "/tmpfile.m3u8";
								try {
									BufferedWriter writer = new BufferedWriter(new FileWriter(playListPath));
									writer.write(playList);
									writer.flush();
									writer.close();
								} catch (Exception e) {
									e.printStackTrace();
								}

								String url = "http://127.0.0.1:" + HttpServer.getInstance().getLocalPort() + "/?fileStream=" + playListPath;
								items.clear();
								VideoPathItem videoPathItem = new VideoPathItem();
								videoPathItem.setItemPath(url);
								items.add(videoPathItem);
							} else if ((len > 1) && ("rockchip".equals(ChipPlatform.getChip()) || "hisi".equals(ChipPlatform.getChip()))) {
								// 处理rockchip平台视频拼接
								u.a("create", "瑞芯微或海斯方案");
								String playList = MediaUtil.createPlayListWithDurations4Rockchip(items);
								String playListPath = Application.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + "/tmpfile.m3u8";
								try {
									BufferedWriter writer = new BufferedWriter(new FileWriter(playListPath));
									writer.write(playList);
									writer.flush();
									writer.close();
								} catch (Exception e) {
									e.printStackTrace();
								}

								String url = "http://127.0.0.1:" + HttpServer.getInstance().getLocalPort() + "/?fileStream=" + playListPath;
								items.clear();
								VideoPathItem videoPathItem = new VideoPathItem();
								videoPathItem.setItemPath(url);
								items.add(videoPathItem);
							} else {
								u.a("create", "默认方案");
								if (items.get(0).getItemPath().contains("vdn.yunpan.cn")) {
									videoItem.setItems(items);
									return videoItem;
								}
							}
						} else {
							// 有M3U8
							if (jsonObject.getBoolean("isM3U8")) {
								u.a("create", "M3U8方案");
								VideoPathItem item = new VideoPathItem();
								item.setItemPath(items.get(0).getItemPath());
								items.clear();
								items.add(item);
							}
						}
						videoItem.setItems(items);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new Exception("Json解析时出现异常");
		}
		return videoItem;
	}

	public static final int BUFFER_SIZE = 1024 * 512;

	/**
	 * firstLevel 1 writes "m3u8_first_level"; any other value writes "m3u8_second_level". The file
	 * is replaced on each successful open. When the request fails, no file is opened, an earlier
	 * download stays in place and the result is false. Errors are printed.
	 */
	public static boolean downloadM3U8File(String strUrl, Context mContext, int firstLevel) {
		if (firstLevel == 1) {
			try {
				InputStream is = getFromUrl(strUrl);
				if (is != null) {
					OutputStream os = openFile(mContext, "m3u8_first_level");
					if (os != null) {
						byte[] b = new byte[BUFFER_SIZE];
						int i = 0;
						while ((i = is.read(b)) != -1) {
							u.c("loadLibraryFromUrl()", "正在下载中FirstLevel。。。。");
							os.write(b, 0, i);
						}
					}
					os.close();
					is.close();
					u.c("loadLibraryFromUrl()", "FirstLevel下载完成");
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				InputStream is = getFromUrl(strUrl);
				if (is != null) {
					OutputStream os = openFile(mContext, "m3u8_second_level");
					if (os != null) {
						byte[] b = new byte[BUFFER_SIZE];
						int i = 0;
						while ((i = is.read(b)) != -1) {
							u.c("loadLibraryFromUrl()", "SecondLevel正在下载中。。。。");
							os.write(b, 0, i);
						}
					}
					os.close();
					is.close();
					u.c("loadLibraryFromUrl()", "SecondLevel下载完成");
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private static int checkSecondM3u8 = 0;

	/**
	 * 通过M3U8地址创建信息
	 */
	public static VideoItem createByM3U8(String strURL, Context mContext) {

		u.c("VideoItem", "执行createByM3U8方法");
		VideoItem videoItem = new VideoItem();

		checkSecondM3u8 = 0;
		// 先下载第一层,判断是否有二次路径
		if (!downloadM3U8File(strURL, mContext, 1)) {
			return null;
		}

		try {
			FileInputStream fis = mContext.openFileInput("m3u8_first_level");
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			if (!"#EXTM3U".equals(br.readLine())) {
				return null;
			}

			String strLinePath = null;
			while ((strLinePath = br.readLine()) != null) {
				if (!strLinePath.startsWith("http://")) {
					u.c("VideoItem", "读取数据");
					continue;
				}

				if (strLinePath.contains(".m3u8") && checkSecondM3u8 == 0) {
					checkSecondM3u8 = 1;
				}

				// Reaching here with 0 means the first absolute URL is a media segment, so a
				// single-level playlist yields null.
				if (checkSecondM3u8 == 0) {
					return null;
				}

				if (!downloadM3U8File(strLinePath, mContext, 2)) {
					return null;
				}

				FileInputStream fis2 = mContext.openFileInput("m3u8_second_level");
				BufferedReader br2 = new BufferedReader(new InputStreamReader(fis2));
				if ("#EXTM3U".equals(br2.readLine())) {
					String line = null;
					int itemCount = 0;
					while ((line = br2.readLine()) != null) {
						if (line.startsWith("#EXTINF:")) {
							// 每段时长取整后累加
							int comma = line.indexOf(",");
							int iSliceDura = (int) Double.parseDouble(line.substring("#EXTINF:".length(), comma < 0 ? line.length() : comma).trim());
							itemCount += iSliceDura;
						}
					}
					u.b("VideoItem----->duration", itemCount + "");
					videoItem.setDuration(itemCount * 1000);
				}
				break;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return videoItem;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<VideoPathItem> getItems() {
		return items;
	}

	public void setItems(List<VideoPathItem> items) {
		this.items = items;
	}
}
