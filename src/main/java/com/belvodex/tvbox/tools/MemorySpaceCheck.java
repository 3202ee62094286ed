package com.belvodex.tvbox.tools;

import java.io.File;

public class MemorySpaceCheck {

    /**
     * Bytes free for this app on the storage that holds path; 0 when it can't be read.
     */
    public static long getAvailableSize(String path) {
        try {
            return new File(path).getUsableSpace();
        } catch (Exception e) {
            return 0;
        }
    }
}
