package com.belvodex.tvbox.module.zhuanti.model;

/**
 * The topic content answer, {"data": topic}.
 */
public class TopicData {
    private ZhuanTiBean data;

    public ZhuanTiBean getData() {
        return data;
    }
}
