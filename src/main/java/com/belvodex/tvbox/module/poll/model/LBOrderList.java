/*
 * A bare wrapper: serverTime, begTime and the orders are all read through the one data object.
 */
package com.belvodex.tvbox.module.poll.model;

/**
 * The lbPlayData response: {"data":{"serverTime","begTime","list":[order, ...]}}.
 */
public class LBOrderList {
    private LBOrderData data;

    public LBOrderData getData() {
        return data;
    }
}
