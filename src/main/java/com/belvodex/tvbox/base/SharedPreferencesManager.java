/*
 * Forwards a changed preference key to native code, but only while NativeManager reports creation;
 * before that, or once the flag is cleared, the change is dropped.
 */
package com.belvodex.tvbox.base;

public class SharedPreferencesManager {
    
    public static final SharedPreferencesManager INSTANCE = new SharedPreferencesManager();

    private SharedPreferencesManager() {
        
    }
    
    public static final SharedPreferencesManager getInstance() {
        return INSTANCE;
    }
    
    public void dipatchChange(String key) {
        if (NativeManager.isCreate()) {
            nativeDipatchChange(key);
        }
    }

    public native void nativeDipatchChange(String key);
}
