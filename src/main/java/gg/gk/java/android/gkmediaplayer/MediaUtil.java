/*
 * Helpers that turn lists of video segments into formats the players consume. getVideoPathItemList
 * builds VideoPathItem objects from JSON, converting seconds to milliseconds. The createPlayList
 * methods write those items either as a plain path list in a cache file, or as HISIPLAY or M3U
 * text carrying whole-second durations. mergeVideoFile joins MP4 files with the mp4parser library
 * into one output file, and formatTime renders milliseconds as minutes and seconds.
 */
package gg.gk.java.android.gkmediaplayer;

import com.belvodex.tvbox.system.Application;
import com.belvodex.tvbox.utils.u;
import com.googlecode.mp4parser.authoring.b_2;
import com.googlecode.mp4parser.authoring.f;
import com.googlecode.mp4parser.authoring.tracks.b;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contains several usefull methods for files manipulations
 */
public class MediaUtil {

  private static final String EXTM3U = "#EXTM3U\r\n";
  private static final String EXT_X_TARGETDURATION = "#EXT-X-TARGETDURATION:";
  private static final String EXTINF = "#EXTINF:";
  private static final String EXT_X_ENDLIST = "#EXT-X-ENDLIST\r\n";

  private static final String HISIPLAY = "#HISIPLAY\r\n";
  private static final String HISIPLAY_START_SEAMLESS = "#HISIPLAY_START_SEAMLESS\r\n";
  private static final String HISIPLAY_STREAM = "#HISIPLAY_STREAM:";
  private static final String HISIPLAY_ENDLIST = "#HISIPLAY_ENDLIST\r\n";


  /**
   * Example: 125000 ms gives s = "2", padded to "02", and ms = 5000, padded to "05000"; its first
   * two digits "05" are the seconds, so the result is "02:05".
   */
  public static String formatTime(long duration) {
    String s = "" + duration / (1000 * 60);
    String ms = "" + duration % (1000 * 60);
    if (s.length() < 2) {
      s = "" + "0" + duration / (1000 * 60);
    } else {
      s = "" + duration / (1000 * 60);
    }
    // Padding to five digits makes the first two characters the whole seconds within the minute; a
    // remainder of 59999 needs no padding and yields "59".
    if (ms.length() == 4) {
      ms = "0" + duration % (1000 * 60);
    } else if (ms.length() == 3) {
      ms = "00" + duration % (1000 * 60);
    } else if (ms.length() == 2) {
      ms = "000" + duration % (1000 * 60);
    } else if (ms.length() == 1) {
      ms = "0000" + duration % (1000 * 60);
    }
    return s + ":" + ms.trim().substring(0, 2);
  }

  /**
   * Merges files into one
   *
   * @param files2Merge list of paths to files to merge
   * @param resultFilePath path to result merged file
   * @return true if merge succed
   */
  public static boolean mergeVideoFile(List<String> files2Merge, String resultFilePath) {
    try {
    List<b_2> list_ = new ArrayList<b_2>();
    for (int i = 0; i < files2Merge.size(); i++) {
      if(files2Merge.get(i) != null){
        // Null entries are skipped; every other path is parsed through the mp4parser reader into a
        // b_2.
        b_2 movie = com.googlecode.mp4parser.authoring.b.a.a.a(files2Merge.get(i));
        list_.add(movie);
      }
    }

    List<f> videoTracks = new LinkedList<f>();
    List<f> audioTracks = new LinkedList<f>();

    for (b_2 item : list_) {
      for (f track : item.a()) {
        // "soun" and "vide" are the MP4 handler types for sound and video; tracks of any other
        // type are left out of the result.
        if (track.a_4().equals("soun")) {
          audioTracks.add(track);
        }
        if (track.a_4().equals("vide")) {
          videoTracks.add(track);
        }
      }
    }

    b_2 result = new b_2();

    // An empty track group is not added, so input with no sound tracks still produces a video-only
    // file.
    if (audioTracks.size() > 0) {
      result.a(new b(audioTracks.toArray(new f[audioTracks.size()])));
    }
    if (videoTracks.size() > 0) {
      result.a(new b(videoTracks.toArray(new f[videoTracks
              .size()])));
    }

    com.a.a.a.f out = new com.googlecode.mp4parser.authoring.a.a()
            .a(result);
    FileChannel fc = new RandomAccessFile(String.format(resultFilePath),
            "rw").getChannel();
    out.b(fc);
    fc.close();
    // Only an IOException yields false; any other exception from parsing or writing propagates to
    // the caller.
    return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Writes the item paths, one per line, to a temporary file in the cache dir
   *
   * @param files2Merge items whose paths are written
   * @param resultPlsPath prefix put before the temporary file path
   * @param ext suffix of the temporary file name
   * @return resultPlsPath followed by the temporary file path
   */
  public static String createPlayList4QuanZhi(List<VideoPathItem> files2Merge, String resultPlsPath,String ext) {
    // An empty or null list returns null before any file is written.
    if(files2Merge == null || files2Merge.size() == 0){
      return null;
    }
    // The same tmpfile name is reused on every call, so each call overwrites the previous list.
    String tmpPath = Application.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + "/tmpfile"+ext;
    try {
      BufferedWriter writer = new BufferedWriter(new FileWriter(tmpPath));
      for (int i = 0; i < files2Merge.size(); i++) {
        writer.write(files2Merge.get(i).getItemPath());
        writer.write("\r\n");
      }
      writer.flush();
      writer.close();
      // The chmod makes the cache file readable by other processes, since the returned path is
      // handed on to a player.
      Runtime.getRuntime().exec("chmod 777 "+tmpPath);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The path is returned even if writing failed, because the exception is only printed.
    return resultPlsPath+tmpPath;
  }


  public static String createPlayListWithDurations4Rockchip(List<VideoPathItem> files2Merge) {
    // Fewer than two items returns null, so a single video is never wrapped in a playlist.
    if (files2Merge == null || files2Merge.size() <= 1) {
      return null;
    }
    StringBuffer sbResult = new StringBuffer();

    try {
      sbResult.append(HISIPLAY);
      sbResult.append(HISIPLAY_START_SEAMLESS);
      String sDuration = null;
      for (int i = 0; i < files2Merge.size(); i++) {
        sbResult.append(HISIPLAY_STREAM);
        // Durations are stored in milliseconds; integer division truncates, so 90500 ms is written
        // as 90.
        sDuration = String.valueOf(files2Merge.get(i).getItemDuration() / 1000);
        if (sDuration.contains(".")) {
          sDuration = sDuration.split("\\.")[0];
        }
        sbResult.append(sDuration.trim());
        sbResult.append(",\r\n");
        sbResult.append(files2Merge.get(i).getItemPath());
        sbResult.append("\r\n");
      }
      sbResult.append(HISIPLAY_ENDLIST);
    } catch (Exception e) {
      e.printStackTrace();
    }
    u.a("createPlayListWithDurations4Rockchip","rockchip>>>>>"+sbResult.toString());
    return sbResult.toString();
  }


  public static String createPlayListWithDurations4AmSLogic(List<VideoPathItem> files2Merge) {
    if (files2Merge == null || files2Merge.size() <= 1) {
      return null;
    }
    StringBuffer sbResult = new StringBuffer();

    try {
      sbResult.append(EXTM3U);
      // The target duration is taken from the first item alone, e.g. a first item of 12000 ms
      // writes "#EXT-X-TARGETDURATION:12".
      int iTotalDuration = files2Merge.get(0).getItemDuration()/1000;
      sbResult.append(EXT_X_TARGETDURATION + iTotalDuration + "\r\n");
      String sDuration = null;
      for (int i = 0; i < files2Merge.size(); i++) {
        sbResult.append(EXTINF);
        sDuration = String.valueOf(files2Merge.get(i).getItemDuration() / 1000);
        if (sDuration.contains(".")) {
          sDuration = sDuration.split("\\.")[0];
        }
        sbResult.append(sDuration.trim());
        sbResult.append(",\r\n");
        sbResult.append(files2Merge.get(i).getItemPath());
        sbResult.append("\r\n");
      }
      sbResult.append(EXT_X_ENDLIST);
    } catch (Exception e) {
      e.printStackTrace();
    }
    u.a("createPlayListWithDurations4AmSLogic","amSLogic>>>>>"+sbResult.toString());

    return sbResult.toString();
  }

  public static List<VideoPathItem> getVideoPathItemList(JSONArray array) {
    if (array == null || array.length() == 0) {
      return null;
    }
    List<VideoPathItem> result = new ArrayList<VideoPathItem>();
    try {
      for (int i = 0; i < array.length(); i++) {
        VideoPathItem pathItem = new VideoPathItem();
        JSONObject jo = array.getJSONObject(i);
        Iterator<String> it = jo.keys();
        while (it.hasNext()) {// 遍历JSONObject
          String key = it.next().toString();
          if ("duration".equals(key)) {
            // JSON durations are seconds, possibly fractional; 12.5 becomes 12500 ms.
            pathItem.setItemDuration((int) (jo.getDouble(key) * 1000));
            continue;
          }
          if ("url".equals(key)) {
            pathItem.setItemPath(jo.getString(key));
          }
        }
        // Items missing "url" or "duration" are still added, with those fields unset.
        result.add(pathItem);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;

  }
}
