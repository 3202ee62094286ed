/*
 * Gson model of one topic: the JSON keys topicId, topicName and cover fill differently named
 * fields, next to an item count and the topic's entries.
 */
package com.belvodex.tvbox.module.zhuanti.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ZhuanTiBean {
    
    @SerializedName("topicId")
    public String zhuanTiId;
    
    @SerializedName("topicName")
    public String zhuantiname;
    
    @SerializedName("cover")
    public String coverImg;
    
    public int totalNum;
    
    public ArrayList<ZhuanTiItemBean> list;
    
    
}
