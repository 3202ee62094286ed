package com.belvodex.tvbox.module.zhuanti.model;

import com.belvodex.tvbox.model.VideoDeailSiteItem;

import java.util.List;

/**
 * A title's id, category and the sites that play it.
 */
public class PlaySiteDataData {
    private String id;
    private int cat;
    private List<VideoDeailSiteItem> sites;

    public String getId() {
        return id;
    }

    public int getCat() {
        return cat;
    }

    public List<VideoDeailSiteItem> getSites() {
        return sites;
    }
}
