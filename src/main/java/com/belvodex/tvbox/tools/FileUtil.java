package com.belvodex.tvbox.tools;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtil {

    /**
     * Writes text to the file at path in UTF-8, after its content when append is true, else in
     * its place. The folder must exist; errors are ignored.
     */
    public static void writeString(String path, String text, boolean append) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(path, append), "UTF-8");
            writer.write(text);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
