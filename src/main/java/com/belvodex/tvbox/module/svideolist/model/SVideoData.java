/*
 * A bare wrapper; the page of short videos itself is the SVideoBean under data.
 */
package com.belvodex.tvbox.module.svideolist.model;

/**
 * Reply of the short-video list request: one page under "data".
 */
public class SVideoData {

    private SVideoBean data;

    public SVideoBean getData() {
        return data;
    }
}
