/*
 * Holds a tag id, a mini flag, a count and a list of short video items.
 */
package com.belvodex.tvbox.module.svideolist.model;

import com.belvodex.tvbox.model.VideoShortItem;

import java.util.ArrayList;

public class SVideoBean {

    public String tagId;

    public String isMini;

    public int count;

    public ArrayList<VideoShortItem> list;
}
