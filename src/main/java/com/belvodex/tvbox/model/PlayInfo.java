/*
 * A serializable bundle for one playback request. It holds the video's id, title, category, cover
 * and description, episode counts, the resolved play URL and quality, site and referrer, a list of
 * DetailVideoSource entries with the chosen index, optional YunPanInfo and short clips, and the
 * position to resume from. No field is transient, so serializing an instance also serializes any
 * YunPanInfo or VideoShortItem it holds. Getters return stored references directly.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayInfo implements Serializable {
	private static final long serialVersionUID = -8018807162935598208L;
	/**
	 * desc and fp start as "", so those two getters do not return null on a fresh instance.
	 */
	private String desc = "";
	private String id;
	/**
	 * Defaults to "-1". It is a string, whereas the stored history and collection records keep cat
	 * as an int.
	 */
	private String cate = "-1";
	private String title;
	/**
	 * Both counts default to 0, and nothing here keeps currentNum within totalNum.
	 */
	private int totalNum;
	private int currentNum;
	/**
	 * Null until set.
	 */
	private String realPlayUrl;
	private String xstm;// 有弦声范围才传
	private String qulity;
	private String site;
	private String refUrl;
	private String xstmExt;
	/**
	 * Index of the chosen source, defaulting to 0. Callers should check it against the size of
	 * sourceList before using it.
	 */
	private int sourcePostion;
	private String cover;
	private String area;
	private String date;
	/**
	 * Null until set. getSourceList returns this same list, so changes made through it change this
	 * PlayInfo.
	 */
	private ArrayList<DetailVideoSource> sourceList;
	private String finish;
	private int isMini; // 用于处理是否从迷你专辑进入

	/**
	 * Null until set. It is serializable with the rest of the object only if YunPanInfo itself is
	 * Serializable.
	 */
	private YunPanInfo yunPanInfo;
	//记录退出时播放的位置
	private int lastPlayMilliSeconds = 0;
	
	/**
	 * Null until set. It carries the short clips that go with this video.
	 */
	private ArrayList<VideoShortItem> shortList;
	
	//播清风格式时使用
	private int playVideoRadio = 0;
	
	//清风格式传此参数
	private String fp = "";

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getRefUrl() {
		return refUrl;
	}

	public void setRefUrl(String refUrl) {
		this.refUrl = refUrl;
	}

	public String getXstmExt() {
		return xstmExt;
	}

	public void setXstmExt(String xstmExt) {
		this.xstmExt = xstmExt;
	}

	/**
	 * @return the playVideoRadio
	 */
	public int getPlayVideoRadio() {
		return playVideoRadio;
	}

	/**
	 * @param playVideoRadio
	 *            the playVideoRadio to set
	 */
	public void setPlayVideoRadio(int playVideoRadio) {
		this.playVideoRadio = playVideoRadio;
	}

	/**
	 * @return the fp
	 */
	public String getFp() {
		return fp;
	}

	/**
	 * @param fp the fp to set
	 */
	public void setFp(String fp) {
		this.fp = fp;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @param desc
	 *            the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * @return the lastPlayMilliSeconds
	 */
	public int getLastPlayMilliSeconds() {
		return lastPlayMilliSeconds;
	}

	/**
	 * @param lastPlayMilliSeconds
	 *            the lastPlayMilliSeconds to set
	 */
	public void setLastPlayMilliSeconds(int lastPlayMilliSeconds) {
		this.lastPlayMilliSeconds = lastPlayMilliSeconds;
	}

	/**
	 * Returns the stored list itself, or null if none was set.
	 */
	public ArrayList<VideoShortItem> getShortList() {
		return shortList;
	}

	public void setShortList(ArrayList<VideoShortItem> shortList) {
		this.shortList = shortList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCate() {
		return cate;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getCurrentNum() {
		return currentNum;
	}

	public void setCurrentNum(int currentNum) {
		this.currentNum = currentNum;
	}

	/**
	 * @return the isMini
	 */
	public int getIsMini() {
		return isMini;
	}

	/**
	 * @param isMini
	 *            the isMini to set
	 */
	public void setIsMini(int isMini) {
		this.isMini = isMini;
	}

	/**
	 * @return the xstm
	 */
	public String getXstm() {
		return xstm;
	}

	/**
	 * @param xstm
	 *            the xstm to set
	 */
	public void setXstm(String xstm) {
		this.xstm = xstm;
	}

	/**
	 * @return the qulity
	 */
	public String getQulity() {
		return qulity;
	}

	/**
	 * @param qulity
	 *            the qulity to set
	 */
	public void setQulity(String qulity) {
		this.qulity = qulity;
	}

	/**
	 * The spelling differs from HistoryItem's getSourcePosition, so copying between the two
	 * classes has to pair the names by hand.
	 */
	public int getSourcePostion() {
		return sourcePostion;
	}

	public void setSourcePostion(int sourcePostion) {
		this.sourcePostion = sourcePostion;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @return the realPlayUrl
	 */
	public String getRealPlayUrl() {
		return realPlayUrl;
	}

	/**
	 * @param realPlayUrl
	 *            the realPlayUrl to set
	 */
	public void setRealPlayUrl(String realPlayUrl) {
		this.realPlayUrl = realPlayUrl;
	}

	/**
	 * @return the sourceList
	 */
	public ArrayList<DetailVideoSource> getSourceList() {
		return sourceList;
	}

	/**
	 * @param sourceList
	 *            the sourceList to set
	 */
	public void setSourceList(ArrayList<DetailVideoSource> sourceList) {
		this.sourceList = sourceList;
	}

	public String getFinish() {
		return finish;
	}

	public void setFinish(String finish) {
		this.finish = finish;
	}

	/**
	 * May return null. Callers need a check before using it.
	 */
	public YunPanInfo getYunPanInfo() {
		return yunPanInfo;
	}

	public void setYunPanInfo(YunPanInfo yunPanInfo) {
		this.yunPanInfo = yunPanInfo;
	}

}
