package com.belvodex.tvbox.tools;

import java.security.MessageDigest;

public class CodeUtil {

    /**
     * MD5 of the UTF-8 bytes of s as 32 lowercase hex digits.
     */
    public static String toMD5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
