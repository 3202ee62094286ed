package com.belvodex.tvbox.module.zhuanti.model;

/**
 * The play sites answer, {"data": the title's sites}.
 */
public class PlaySiteData {
    private PlaySiteDataData data;

    public PlaySiteDataData getData() {
        return data;
    }
}
