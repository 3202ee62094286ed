/*
 * getData returns the held list itself, not a copy, so callers share it with this object.
 */
package com.belvodex.tvbox.module.poll.model;

import java.util.ArrayList;

/**
 * The lbChannel response: {"data":[channel, ...]}.
 */
public class LBChannelList {
    private ArrayList<LBChannel> data;

    public ArrayList<LBChannel> getData() {
        return data;
    }
}
