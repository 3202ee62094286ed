/*
 * Turns a list of VideoPathItem segments into playable form. It parses them from a JSON array,
 * writes a plain path list to a cache file reached through a local server prefix, or builds an
 * in-memory playlist. The playlist is either an M3U-style list or a HISIPLAY list, each with
 * per-segment durations. Durations are held in milliseconds on the items and written in whole
 * seconds. formatTime renders a millisecond time as minutes:seconds.
 */
package com.evlarix.fqplayer;

import com.belvodex.tvbox.TvApplication;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaUtil {
	
	/**
	 * The minutes are padded to two digits. The remaining milliseconds are padded to five digits,
	 * and the first two digits are the seconds: 125500 gives "02" and "05500", so "02:05". Minutes
	 * are not capped at 59.
	 */
	public static String formatTime(long time){
		String min = time / 60000 + "";
		String scend = time % 60000 + "";
		
		if(min.length() < 2){
			min = "0" + time / 60000;
		}else{
			min = time / 60000 + "";
		}
		
		if(scend.length() == 4){
			scend = "0" + time % 60000;
		}else if(scend.length() == 3){
			scend = "00" + time % 60000;
		}else if(scend.length() == 2){
			scend = "000" + time % 60000;
		}else if(scend.length() == 1){
			scend = "0000" + time % 60000;
		}
		return min + ":" + scend.trim().substring(0, 2);
	}
	
	public static String createPlayList4QuanZhi(List<VideoPathItem> items,String httpServerHead,String videoSuffix){
        if(items == null || items.size() == 0)
            return null;
        
        // The name is fixed as "tmpfile" plus the suffix, so each call overwrites the previous
        // list; paths are written one per line with CRLF endings.
        String tmpFilePath = TvApplication.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + "/tmpfile" + videoSuffix;
        
        try {
	        BufferedWriter bw = new BufferedWriter(new FileWriter(tmpFilePath));
	        for(int i = 0; i < items.size(); i++){
	        	bw.write(items.get(i).getItemPath());
	        	bw.write("\r\n");
	        }
	        bw.flush();
	        bw.close();
	        // chmod 777 makes the file readable by other processes. The returned prefix plus path
	        // is returned even if writing failed, and its cache-dir location passes the HttpServer
	        // fileStream check.
	        Runtime.getRuntime().exec("chmod 777 " + tmpFilePath);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return httpServerHead + tmpFilePath;
    }
	
	public static String createPlayListWithDurations4Rockchip(List<VideoPathItem> items){
        // Needs at least two items; a single item returns null here, while createPlayList4QuanZhi
        // accepts one.
        if(items == null || items.size() <= 1)  
            return null;
        
        StringBuffer sBuffer=new StringBuffer();
        try {
        	sBuffer.append(HISIPLAY);
        	sBuffer.append(HISIPLAY_START_SEAMLESS);
        	
        	for(int i = 0; i < items.size(); i++){
        		sBuffer.append(HISIPLAY_STREAM);
        		// Dividing milliseconds by 1000 in integer arithmetic truncates, e.g. 12999
        		// becomes 12; the split on "." also drops a fraction if one appears.
        		String duration = items.get(i).getItemDuration() / 1000 + "";
        		if(duration.contains(".")){
        			duration  = duration.split("\\.")[0];
        		}
        		duration = duration.trim();
        		sBuffer.append(duration);
        		sBuffer.append(",\r\n");
        		sBuffer.append(items.get(i).getItemPath());
        		sBuffer.append("\r\n");
        	}
        	
        	sBuffer.append(HISIPLAY_ENDLIST);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	return sBuffer.toString();
    }
	
	public static String createPlayListWithDurations4AmSLogic(List<VideoPathItem> items){
        if(items == null || items.size() <= 1)  
            return null;
        
        StringBuffer sBuffer=new StringBuffer();
        try {
        	sBuffer.append(EXTM3U);
        	// The target duration comes from the first item only, in whole seconds.
        	sBuffer.append(EXT_X_TARGETDURATION+items.get(0).getItemDuration()/1000+"\r\n");
        	
        	for(int i = 0; i < items.size(); i++){
        		sBuffer.append(EXTINF);
        		String duration = items.get(i).getItemDuration() / 1000 + "";
        		if(duration.contains(".")){
        			duration  = duration.split("\\.")[0];
        		}
        		duration = duration.trim();
        		sBuffer.append(duration);
        		sBuffer.append(",\r\n");
        		sBuffer.append(items.get(i).getItemPath());
        		sBuffer.append("\r\n");
        	}
        	
        	sBuffer.append(EXT_X_ENDLIST);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	return sBuffer.toString();
    }
	
	
	/**
	 * A null or empty array returns null, not an empty list. If an element fails to parse, parsing
	 * stops there and only the items finished so far are returned.
	 */
	public static List<VideoPathItem> getVideoPathItemList(JSONArray jsonArrayPaths) {
        if(jsonArrayPaths == null || jsonArrayPaths.length() == 0)
            return null;

        List<VideoPathItem> result = new ArrayList<VideoPathItem>();
        try {
            VideoPathItem vPathItem;
            JSONObject jsonObjectArr;
            for (int i = 0;i<jsonArrayPaths.length();i++) {
                vPathItem = new VideoPathItem();
                jsonObjectArr = jsonArrayPaths.getJSONObject(i);
                Iterator<String> iterator = jsonObjectArr.keys();
                String itemTagName;
                while(iterator.hasNext()){
                    itemTagName = iterator.next();
                    if("duration".equals(itemTagName)){
                        // The duration in JSON is in seconds and is stored as integer
                        // milliseconds: 12.345 becomes 12345. Keys other than duration and url are
                        // ignored.
                        vPathItem.setItemDuration((int) (jsonObjectArr.getDouble(itemTagName)*1000));
                    }else if("url".equals(itemTagName)){
                        vPathItem.setItemPath(jsonObjectArr.getString(itemTagName));
                    }
                }
                result.add(vPathItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
	
	private static final String EXTINF = "#EXTINF:";
    private static final String EXTM3U = "#EXTM3U\r\n";
    private static final String EXT_X_TARGETDURATION = "#EXT-X-TARGETDURATION:";
    private static final String EXT_X_ENDLIST = "#EXT-X-ENDLIST\r\n";
    
    private static final String HISIPLAY = "#HISIPLAY\r\n";
    private static final String HISIPLAY_STREAM = "#HISIPLAY_STREAM:";
    private static final String HISIPLAY_START_SEAMLESS = "#HISIPLAY_START_SEAMLESS\r\n";
    private static final String HISIPLAY_ENDLIST = "#HISIPLAY_ENDLIST\r\n";
}
