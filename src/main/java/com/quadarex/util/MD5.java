/*
 * Adds nothing of its own: GetMd5Code is a static entry point that passes its argument straight to
 * SecurityUtils.encryptMD5.
 */
package com.quadarex.util;

import com.belvodex.tvbox.tools.SecurityUtils;

/**
 * MD5 of a string as lowercase hex.
 */
public class MD5 {
    public static String GetMd5Code(String s) {
        return SecurityUtils.encryptMD5(s);
    }
}
