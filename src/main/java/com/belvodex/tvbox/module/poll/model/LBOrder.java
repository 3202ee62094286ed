/*
 * tagId names the channel the schedule belongs to; getList returns the held list itself, so
 * changes made through it show here.
 */
package com.belvodex.tvbox.module.poll.model;

import java.util.ArrayList;

/**
 * One channel's schedule in lbPlayData: its programmes in playing order.
 */
public class LBOrder {
    private String tagId;
    private ArrayList<LBChannelOrder> list;

    public String getTagId() {
        return tagId;
    }

    public ArrayList<LBChannelOrder> getList() {
        return list;
    }
}
