/*
 * Plain data holder for a poll order reply: two int time values and a list of LBOrder entries.
 * Each one is exposed through a getter and setter that store and return the value as given, with
 * no checks.
 */
package com.belvodex.tvbox.module.poll.model;

import java.util.List;

public class LBOrderData {
	private int serverTime;
	private int begTime;
	private List<LBOrder> list;

    public int getServerTime() {
        return serverTime;
    }

    public void setServerTime(int serverTime) {
        this.serverTime = serverTime;
    }

    public int getBegTime() {
        return begTime;
    }

    public void setBegTime(int begTime) {
        this.begTime = begTime;
    }

    public List<LBOrder> getList() {
        return list;
    }

    public void setList(List<LBOrder> list) {
        this.list = list;
    }
}
