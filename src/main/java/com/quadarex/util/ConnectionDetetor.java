/*
 * Keeps the Context it is built with and, on each isConnecting call, passes it to
 * SysUtils.isConnected and returns that answer unchanged.
 */
package com.quadarex.util;

import android.content.Context;

import com.belvodex.tvbox.tools.SysUtils;

/**
 * Tells whether the device has a network connection.
 */
public class ConnectionDetetor {
    private Context context;

    public ConnectionDetetor(Context context) {
        this.context = context;
    }

    public boolean isConnecting() {
        return SysUtils.isConnected(context);
    }
}
