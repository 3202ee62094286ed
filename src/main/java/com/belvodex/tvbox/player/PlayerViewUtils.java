/*
 * Names three network connection states: disconnected, Wi-Fi, and 3G mobile.
 */
package com.belvodex.tvbox.player;

public class PlayerViewUtils {
    public static enum NetConnectStatus {
        DISCONNECTION, CONNECTION_WIFI, CONNECTION_3G
    }
}
