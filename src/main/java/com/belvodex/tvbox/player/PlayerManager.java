package com.belvodex.tvbox.player;

/**
 * The one manager of the home's player. release() drops it; the next getInstance() makes a new
 * one.
 */
public class PlayerManager {
    private static PlayerManager sInstance;

    public static synchronized PlayerManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlayerManager();
        }
        return sInstance;
    }

    public void release() {
        synchronized (PlayerManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
