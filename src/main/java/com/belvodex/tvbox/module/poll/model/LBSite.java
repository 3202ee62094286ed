/*
 * Describes one source of a programme. Every field the app rewrites when it expands a source into
 * per-quality entries has a setter; quality has only a getter, so the served quality list is read
 * and never replaced through this class.
 */
package com.belvodex.tvbox.module.poll.model;

import com.belvodex.tvbox.model.Quality;

import java.util.List;

/**
 * One source of a programme. As served it lists its qualities; the app expands it into one
 * entry per quality with that quality's key and DEFAULT flag (1 = the default).
 */
public class LBSite {
    private String name;
    private String xstm;
    private String site;
    private String key;
    /**
     * 0 until set, which reads as not the default entry, since 1 marks the default.
     */
    private int DEFAULT;
    private List<Quality> quality;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getXstm() {
        return xstm;
    }

    public void setXstm(String xstm) {
        this.xstm = xstm;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getDEFAULT() {
        return DEFAULT;
    }

    public void setDEFAULT(int DEFAULT) {
        this.DEFAULT = DEFAULT;
    }

    public List<Quality> getQuality() {
        return quality;
    }
}
