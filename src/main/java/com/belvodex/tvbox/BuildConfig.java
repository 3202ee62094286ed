package com.belvodex.tvbox;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
