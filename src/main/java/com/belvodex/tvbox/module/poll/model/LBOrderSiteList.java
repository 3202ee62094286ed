/*
 * Reuses LBChannelOrder as the reply body; the reply's id and sites fill its matching fields.
 */
package com.belvodex.tvbox.module.poll.model;

/**
 * The getSites response: {"data":{"id","sites":[site, ...]}}.
 */
public class LBOrderSiteList {
    private LBChannelOrder data;

    public LBChannelOrder getData() {
        return data;
    }
}
