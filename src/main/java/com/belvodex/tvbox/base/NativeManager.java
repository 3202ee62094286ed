/*
 * Holds a static flag, read by ConnectManager and SharedPreferencesManager before calling their
 * native methods.
 */
package com.belvodex.tvbox.base;

public class NativeManager {

    private static boolean create = false;
    public static boolean isCreate() {
        return create;
    }
    public static void setCreate(boolean isCreate) {
        NativeManager.create = isCreate;
    }
}
