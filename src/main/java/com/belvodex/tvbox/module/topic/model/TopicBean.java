/*
 * Topic response body holding a title and its entry list.
 */
package com.belvodex.tvbox.module.topic.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TopicBean {

    @SerializedName("title")
    public String title;

    public ArrayList<TopicItemBean> list;
}
