/*
 * Holds one line of a channel; only url can be read back, while name and site are write-only in
 * this class.
 */
package com.belvodex.tvbox.module.live.model;

/*
 * 频道的一条线路
 */
public class Source {
    private String url;
    private String name;
    private String site;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSite(String site) {
        this.site = site;
    }
}
