/*
 * Builds playback descriptions from a JSON response or a remote M3U8 playlist: a title, a duration
 * in milliseconds, an optional user agent and a list of path items. create and create4Home walk
 * the JSON keys and reshape the "videos" list by the configured play CPU type. The list is
 * collapsed into one playlist URL served by the local HttpServer, sent path by path through that
 * server as a proxy, or kept as given. createByM3U8 downloads a first-level playlist and then the
 * second-level one it points to, both into app-private files, and sums the segment durations. The
 * static checkSecondM3u8 flag is shared by all calls and reset at the start of each createByM3U8.
 */
package com.evlarix.fqplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.belvodex.tvbox.TvApplication;
import com.belvodex.tvbox.common.SpConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class VideoInfo {

	/**
	 * Copy buffer of 512 KiB: 1024 shifted left by 9 is 524288 bytes.
	 */
	public static final int BUFFER_SIZE = 1024 << 9;

	/**
	 * Set by create only when a list of more than one item holds an item with zero duration; such
	 * a list is stored without any reshaping.
	 */
	private boolean isNoDurationVideos = false;

	/**
	 * Milliseconds: create multiplies the JSON seconds by 1000, and createByM3U8 multiplies the
	 * summed whole seconds by 1000.
	 */
	private int duration = 0;
	
	//增加用户代理
	private String user_agent;
	
	//增加M3U8标志
	private boolean isM3U8;
	
	//首层列表中发现二级m3u8时置为1
    private static int checkSecondM3u8 = 0;
    
	public boolean isNoDurationVideos() {
		return isNoDurationVideos;
	}

	public void setNoDurationVideos(boolean isNoDurationVideos) {
		this.isNoDurationVideos = isNoDurationVideos;
	}
	
	public String getUser_agent() {
		return user_agent;
	}

	public void setUser_agent(String user_agent) {
		this.user_agent = user_agent;
	}
	
	public boolean isM3U8() {
		return isM3U8;
	}

	public void setM3U8(boolean isM3U8) {
		this.isM3U8 = isM3U8;
	}

	/**
	 * Opens an app-private file for writing, replacing any earlier content, and returns null when
	 * it can't be opened.
	 */
	private static OutputStream openFile(Context context, String fileName) {
		OutputStream ost = null;
		try {
			ost = context.openFileOutput(fileName, context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return ost;
	}

	/**
	 * 根据在线路径获取输入流
	 */
	private static InputStream getFromUrl(String path) throws Exception {

		// Null comes back for any status other than 200 and for any error, which is printed here
		// rather than thrown, so callers must check for null; both timeouts are 10 seconds.
		InputStream is = null;
		try {

			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			if (conn.getResponseCode() == 200) {

				is = conn.getInputStream();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}
	
	/**
	 * The branches of "videos" that keep the list as it is go on to the next key, so keys after
	 * "videos" (title, duration, header) are set too.
	 */
	public static VideoInfo create(String ret) throws Exception {
		// Keys come in whatever order the JSON object yields them. The "videos" branch reads
		// "isM3U8" and "header" straight from the object, so it doesn't depend on those keys
		// having been seen first.
		VideoInfo mi = new VideoInfo();
		try {
			JSONObject jsonObj = new JSONObject(ret);
			if(jsonObj == null){
				return mi;
			}
			
			for (Iterator<String> iter = jsonObj.keys(); iter.hasNext();) {
				String jsonKey = iter.next();
				if ("title".equals(jsonKey)){
					String title = jsonObj.getString(jsonKey);
					mi.setTitle(title);
				}else if ("duration".equals(jsonKey)){
					// Decimal seconds become whole milliseconds, e.g. 95.5 gives 95500.
					int dur = (int)(jsonObj.getDouble(jsonKey) * 1000);
					mi.setDuration(dur);
				}else if ("header".equals(jsonKey)){
					// A header object without "User-Agent" throws JSONException, which ends
					// parsing with the generic exception below.
					JSONObject jsonHeader = jsonObj.getJSONObject(jsonKey);
					mi.setUser_agent(jsonHeader.getString("User-Agent"));
				}else if("isM3U8".equals(jsonKey)){
					mi.setM3U8(jsonObj.getBoolean(jsonKey));
				}else if ("videos".equals(jsonKey)){
					JSONArray jsArr = jsonObj.getJSONArray(jsonKey);

					int arrLength = jsArr.length();

					List<VideoPathItem> lmi = MediaUtil.getVideoPathItemList(jsArr);
					
					boolean flag = false;
					// Only lists of two or more items are checked, so a single item with zero
					// duration still goes on to reshaping.
					if(lmi !=null && lmi.size() >1){
						for(int i = 0 ;i < lmi.size() ;i++){
							VideoPathItem item = lmi.get(i);
							if(item.getItemDuration() == 0){
								flag = true;
								break;
							}
						}
					}

					if (flag) {
						mi.setNoDurationVideos(true);
						// 列表不排序，直接设置
						mi.setItems(lmi);
						continue;

					} else {

						// When "isM3U8" is present the CPU-type branches are skipped. When it is
						// true, the list shrinks to a copy of its first item's path and duration,
						// which assumes "videos" gave at least one item.
						if (jsonObj.has("isM3U8")) {
							
							boolean isM3U8 = jsonObj.getBoolean("isM3U8");
							if (isM3U8) {
								VideoPathItem oneM3u8 = new VideoPathItem();
								oneM3u8.setItemPath(lmi.get(0).getItemPath());
								oneM3u8.setItemDuration(lmi.get(0).getItemDuration());
								lmi.clear();
								lmi.add(oneM3u8);
							}
							

						} else if (arrLength > 1
								&& "quanzhi"
										.equals(SpConfig.getPlayCpuType())) {

							String rootUrl = "http://";
							String extUrl = ".list";

							// MediaUtil turns the list, a scheme prefix and an extension into one
							// path string, which replaces the whole list as a single item.
							String urlInfo = MediaUtil.createPlayList4QuanZhi(
									lmi, rootUrl, extUrl);
							lmi.clear();
							VideoPathItem lpi = new VideoPathItem();
							lpi.setItemPath(urlInfo);
							
							lmi.add(lpi);
							
							
							
							
						} else if (arrLength > 1
								&& "amlogic"
										.equals(SpConfig.getPlayCpuType())) {
                            
							// 创建播放列表，并返回http类型的 URL
							String playListStr = MediaUtil
									.createPlayListWithDurations4AmSLogic(lmi);
							// The playlist text goes to a fixed cache file, so each call
							// overwrites the one before; a write error is printed and the URL
							// below is still built.
							String filePath = TvApplication.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + "/tmpfile.m3u8";

							BufferedWriter bw;
							try {
								bw = new BufferedWriter(new FileWriter(filePath));
								bw.write(playListStr);
								bw.flush();
								bw.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							String urlInfo = "http://127.0.0.1:"
									+ HttpServer.getInstance().getLocalPort()
									+ "/?fileStream=" + filePath;
							lmi.clear();
							VideoPathItem lpi = new VideoPathItem();
							lpi.setItemPath(urlInfo);
							lmi.add(lpi);
							

						} else if (arrLength > 1
								&& ("rockchip"
										.equals(SpConfig.getPlayCpuType()) || "hisi"
										.equals(SpConfig.getPlayCpuType()))) {

							// 创建播放列表，并返回http类型的 URL
							String playListStr = MediaUtil.createPlayListWithDurations4Rockchip(lmi);

							// Uses the same cache file and local URL as the branch above, with the
							// text from the other playlist builder.
							String filePath = TvApplication.getInstance()
									.getApplicationContext().getCacheDir()
									.getAbsolutePath() + "/tmpfile.m3u8";

							BufferedWriter bw;
						try {
							bw = new BufferedWriter(new FileWriter(filePath));
							bw.write(playListStr);
							bw.flush();
							bw.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						String urlInfo = "http://127.0.0.1:"
								+ HttpServer.getInstance().getLocalPort()
								+ "/?fileStream=" + filePath;
						lmi.clear();
						VideoPathItem lpi = new VideoPathItem();
						lpi.setItemPath(urlInfo);
						lmi.add(lpi);
					}else{
						
						   // A list whose first path contains this host string, or a single-item
						   // list whose path contains ".mp4", is stored without the proxy.
						   String playUrl = lmi.get(0).getItemPath();
						   
						    if(playUrl.contains("vdn.yunpan.cn")){
						    	
						    	mi.setItems(lmi);
							    continue;
								
							}else if(lmi.size() == 1){
							
								if(lmi.get(0) != null && lmi.get(0).getItemPath().contains(".mp4")){
								
									mi.setItems(lmi);
								    continue;
								
								}
							}
						   
						
						 for (int i = 0; i < lmi.size(); i++) {
							
							    String proxyUrl = lmi.get(i).getItemPath().replaceFirst("^http://", "http://127.0.0.1:"
									+ HttpServer.getInstance().getLocalPort()
							        +"/?realUrl=http://");// 本地代理

							    String user_agentHeader = null;
							
							// A missing "header" or "User-Agent" is caught here, and the path is
							// then used without the user agent parameter.
							try {
								user_agentHeader = jsonObj.getJSONObject("header").getString("User-Agent");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The suffix is added whenever a user agent was found, even to a path
							// the replacement above left unchanged.
							if(!TextUtils.isEmpty(user_agentHeader)){
								
								proxyUrl += "&useragent="+user_agentHeader;
							}
						    lmi.get(i).setItemPath(proxyUrl);
							
						}
					}

						mi.setItems(lmi);

					}

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSON error, including a wrong type under a known key, is rethrown as a plain
			// Exception with a fixed message.
			throw new Exception("Json解析时出现异常");
		}

		return mi;
	}
	
	/**
	 * 与create类似，但不经过本地代理
	 */
	public static VideoInfo create4Home(String ret) throws Exception {
		// Follows the same key walk as create, but without the zero-duration check or the per-item
		// proxy rewrite. Paths that no CPU-type branch collapses are stored as given.
		VideoInfo mi = new VideoInfo();
		try {
			JSONObject jsonObj = new JSONObject(ret);
			if(jsonObj == null){
				return mi;
			}
			
			for (Iterator<String> iter = jsonObj.keys(); iter.hasNext();) {
				String jsonKey = iter.next();
				if ("title".equals(jsonKey)){
					String title = jsonObj.getString(jsonKey);
					mi.setTitle(title);
				}else if ("duration".equals(jsonKey)){
					int dur = (int)(jsonObj.getDouble(jsonKey) * 1000);
					mi.setDuration(dur);
				}else if ("header".equals(jsonKey)){
					JSONObject jsonHeader = jsonObj.getJSONObject(jsonKey);
					mi.setUser_agent(jsonHeader.getString("User-Agent"));
				}else if("isM3U8".equals(jsonKey)){
					mi.setM3U8(jsonObj.getBoolean(jsonKey));
				}else if ("videos".equals(jsonKey)){
					JSONArray jsArr = jsonObj.getJSONArray(jsonKey);

					int arrLength = jsArr.length();

					List<VideoPathItem> lmi = MediaUtil.getVideoPathItemList(jsArr);
					


						if (jsonObj.has("isM3U8")) {
							
							boolean isM3U8 = jsonObj.getBoolean("isM3U8");
							if (isM3U8) {
								VideoPathItem oneM3u8 = new VideoPathItem();
								// Unlike create, the collapsed item keeps only the path, so its
								// duration stays 0.
								oneM3u8.setItemPath(lmi.get(0).getItemPath());
								
								lmi.clear();
								lmi.add(oneM3u8);
							}
							

						} else if (arrLength > 1
								&& "quanzhi"
										.equals(SpConfig.getPlayCpuType())) {

							String rootUrl = "http://";
							String extUrl = ".list";

							String urlInfo = MediaUtil.createPlayList4QuanZhi(
									lmi, rootUrl, extUrl);
							lmi.clear();
							VideoPathItem lpi = new VideoPathItem();
							lpi.setItemPath(urlInfo);
							
							lmi.add(lpi);
							
							
							
							
						} else if (arrLength > 1
								&& "amlogic"
										.equals(SpConfig.getPlayCpuType())) {
                            
							// 创建播放列表，并返回http类型的 URL
							String playListStr = MediaUtil
									.createPlayListWithDurations4AmSLogic(lmi);
							String filePath = TvApplication.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + "/tmpfile.m3u8";

							BufferedWriter bw;
							try {
								bw = new BufferedWriter(new FileWriter(filePath));
								bw.write(playListStr);
								bw.flush();
								bw.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							String urlInfo = "http://127.0.0.1:"
									+ HttpServer.getInstance().getLocalPort()
									+ "/?fileStream=" + filePath;
							lmi.clear();
							VideoPathItem lpi = new VideoPathItem();
							lpi.setItemPath(urlInfo);
							lmi.add(lpi);
							

						} else if (arrLength > 1
								&& ("rockchip"
										.equals(SpConfig.getPlayCpuType()) || "hisi"
										.equals(SpConfig.getPlayCpuType()))) {

							// 创建播放列表，并返回http类型的 URL
							String playListStr = MediaUtil.createPlayListWithDurations4Rockchip(lmi);

							String filePath = TvApplication.getInstance()
									.getApplicationContext().getCacheDir()
									.getAbsolutePath() + "/tmpfile.m3u8";

							BufferedWriter bw;
						try {
							bw = new BufferedWriter(new FileWriter(filePath));
							bw.write(playListStr);
							bw.flush();
							bw.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						String urlInfo = "http://127.0.0.1:"
								+ HttpServer.getInstance().getLocalPort()
								+ "/?fileStream=" + filePath;
						lmi.clear();
						VideoPathItem lpi = new VideoPathItem();
						lpi.setItemPath(urlInfo);
						lmi.add(lpi);
					
					}else{
						
						   String playUrl = lmi.get(0).getItemPath();
						   
						    // Both outcomes store the list unchanged; the continue only skips the
						    // store below.
						    if(playUrl.contains("vdn.yunpan.cn")){
						    	
						    	
						    	mi.setItems(lmi);
							    continue;
								
							}
					}

						mi.setItems(lmi);

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new Exception("Json解析时出现异常");
		}

		return mi;
	}
	
	/**
	 * A flag of 1 writes the first-level file, and any other value writes the second-level one.
	 * Errors are printed, and the result is false when nothing was downloaded.
	 */
	public static boolean downloadM3U8File(String path, Context context, int flag){
		
		if(flag == 1){
			
		try {
			// The body is copied in BUFFER_SIZE chunks into the private file, and true is returned
			// after both streams are closed.
			InputStream is = getFromUrl(path);
			if(is != null){
				 OutputStream ost = openFile(context, "m3u8_first_level");
				 if(ost != null){
					 byte[] buffer = new byte[BUFFER_SIZE];
					 int len;
					 while((len=is.read(buffer)) != -1){
						 
						 ost.write(buffer, 0, len);
					}
				 }
				 ost.close();
				 is.close();
				 return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		}else{
			
			try {
				InputStream is = getFromUrl(path);
				if(is != null){
					 OutputStream ost = openFile(context, "m3u8_second_level");
					 if(ost != null){
						 byte[] buffer = new byte[BUFFER_SIZE];
						 int len;
						 while((len=is.read(buffer)) != -1){
							 
							 ost.write(buffer, 0, len);
						}
					 }
					 ost.close();
					 is.close();
					 return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return false;
	}
	
	public static VideoInfo createByM3U8(String path, Context context){
		
		VideoInfo mi = new VideoInfo();
		
		//对第一层清0
		checkSecondM3u8  = 0;
		
		if(!downloadM3U8File(path, context, 1)){
			return null;
		}
		
		try {
			FileInputStream fis = context.openFileInput("m3u8_first_level");
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String line = br.readLine();
			if("#EXTM3U".equals(line)){
				// Whole seconds summed from the #EXTINF lines of the second-level playlist.
				int mduration = 0; 
			  while((line=br.readLine()) != null){
				  if(!line.startsWith("http://")){
					  continue;
				  }
				  
				  if(line.contains(".m3u8") && checkSecondM3u8 == 0){
					  checkSecondM3u8 = 1;
				  }

				  if(checkSecondM3u8 == 0){
					  return null;
				  }

			 // Only that first address is followed, because the break below ends the scan after
			 // it; later entries add nothing.
			 if(!downloadM3U8File(line, context, 2)){
				 return null;
			 }
			 
			 FileInputStream fis1 = context.openFileInput("m3u8_second_level");
			 BufferedReader br1 = new BufferedReader(new InputStreamReader(fis1));
			 String mline = br1.readLine();
			 if("#EXTM3U".equals(mline)){
				 while((mline=br1.readLine()) != null){
					 
					 if(mline.startsWith("#EXTINF:")){
						 // The text between "#EXTINF:" and the comma, before any title: "#EXTINF:9.5,Title"
						 // gives "9.5", which truncates to 9 seconds.
						 int comma = mline.indexOf(",");
						 String sDuration = mline.substring("#EXTINF:".length(), comma < 0 ? mline.length() : comma).trim();
						 int iDura = (int)(Double.parseDouble(sDuration));
						 // Segments are truncated before summing, e.g. 9.5 and 10.0 add up to 19,
						 // stored as 19000 milliseconds.
						 mduration += iDura;
					 }
				 }
			 }
			 break;
		  }
			  mi.setDuration(mduration*1000);
			}else{
				
				// A first file that isn't an M3U8 playlist gives null.
				mi = null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mi;
	}
	
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	private String title;
	

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Set by create and create4Home, either as the parsed list or as the same list object cleared
	 * and refilled with one playlist item.
	 */
	private List<VideoPathItem> items;



	public List<VideoPathItem> getItems() {
		return items;
	}

	public void setItems(List<VideoPathItem> items) {
		this.items = items;
	}
	
	
	
}
