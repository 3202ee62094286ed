package com.belvodex.tvbox.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtil {

    /**
     * Compresses the file src into gzOut as gzip (gzOut is replaced).
     */
    public static void GzipOneFile(File src, File gzOut) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new GZIPOutputStream(new FileOutputStream(gzOut));
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
