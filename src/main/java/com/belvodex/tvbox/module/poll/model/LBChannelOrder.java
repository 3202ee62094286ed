/*
 * Holds one programme of the carousel, mixing fields filled from the server's reply with fields
 * the app sets for scheduling and playback. The served video fields have getters only, so they
 * keep the values they were built with; sites, start and end times, channel, source index, seek
 * flag and ratio have setters as well, since the app writes them after parsing. Every int field is
 * 0 and the boolean false until it is set.
 */
package com.belvodex.tvbox.module.poll.model;

import java.util.List;

/**
 * One programme of a channel. The server sends the video fields and the duration in seconds;
 * the app adds the channel, the start and end times in seconds, and the playing state
 * (chosen source, whether to seek into it, screen ratio).
 */
public class LBChannelOrder {
    private String id;
    private String title;
    private String cat;
    private String index;
    private String xstm;
    private String xstmExt;
    private String cover;
    private int duration;
    private int isMini;
    /**
     * sites can be replaced whole through setSites; getSites returns the list itself, so changes
     * made through it show here.
     */
    private List<LBSite> sites;
    /**
     * startTime and endTime stay 0 until the app sets them, so an unscheduled programme spans
     * nothing.
     */
    private int startTime;
    private int endTime;
    private String channelId;
    /**
     * curSitePostion is an index into sites; it starts at 0, the first source, because an int
     * field defaults to 0.
     */
    private int curSitePostion;
    /**
     * false by default, so a programme starts from the beginning of its source unless the app asks
     * for a seek.
     */
    private boolean needSeek;
    /**
     * The ratio level stays 0 until the app chooses one.
     */
    private int curRadioLevel;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCat() {
        return cat;
    }

    public String getIndex() {
        return index;
    }

    public String getXstm() {
        return xstm;
    }

    public String getXstmExt() {
        return xstmExt;
    }

    public String getCover() {
        return cover;
    }

    public int getDuration() {
        return duration;
    }

    public int getIsMini() {
        return isMini;
    }

    public List<LBSite> getSites() {
        return sites;
    }

    public void setSites(List<LBSite> sites) {
        this.sites = sites;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getCurSitePostion() {
        return curSitePostion;
    }

    public void setCurSitePostion(int curSitePostion) {
        this.curSitePostion = curSitePostion;
    }

    public boolean isNeedSeek() {
        return needSeek;
    }

    public void setNeedSeek(boolean needSeek) {
        this.needSeek = needSeek;
    }

    public int getCurRadioLevel() {
        return curRadioLevel;
    }

    public void setCurRadioLevel(int curRadioLevel) {
        this.curRadioLevel = curRadioLevel;
    }
}
