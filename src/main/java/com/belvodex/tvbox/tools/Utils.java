package com.belvodex.tvbox.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class Utils {
    /** Preferences file holding, per file name, the timestamp (s) of its copy in the files dir. */
    private static final String FILE_TIMESTAMPS = "file_timestamps";

    /** True for a non-empty string of decimal digits. */
    public static boolean isNumber(String s) {
        return s != null && s.matches("[0-9]+");
    }

    /** Joins dir and name with exactly one "/". */
    public static String pathAppend(String dir, String name) {
        if (dir.endsWith("/")) {
            return name.startsWith("/") ? dir + name.substring(1) : dir + name;
        }
        return name.startsWith("/") ? dir + name : dir + "/" + name;
    }

    /** Records the timestamp (s) of the copy of name now in the files dir. */
    public static void setFileTimestamp(Context context, String name, long timestamp) {
        context.getSharedPreferences(FILE_TIMESTAMPS, Context.MODE_PRIVATE).edit()
                .putLong(name, timestamp).commit();
    }

    /**
     * Opens the newer of the files-dir copy of name and the asset of that name: the copy wins when
     * there is no asset, or when its recorded timestamp is not older than the install of this
     * version of the app (which brought the asset). Null when neither exists.
     */
    public static InputStream openLatestInputFile(Context context, String name) {
        File file = context.getFileStreamPath(name);
        InputStream asset = null;
        try {
            asset = context.getAssets().open(name);
        } catch (Exception e) {
        }
        try {
            if (file.exists()) {
                SharedPreferences sp = context.getSharedPreferences(FILE_TIMESTAMPS,
                        Context.MODE_PRIVATE);
                long fileTime = sp.getLong(name, 0);
                if (asset == null || fileTime >= installTime(context)) {
                    if (asset != null) {
                        asset.close();
                    }
                    return new FileInputStream(file);
                }
            }
        } catch (Exception e) {
        }
        return asset;
    }

    private static long installTime(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return pi.lastUpdateTime / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Root folders of the device's shared storages: the built-in one first, then SD cards. */
    public static ArrayList<String> getInternalAndExternalSDPath(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int i = path.indexOf("/Android/data/");
                if (i > 0) {
                    path = path.substring(0, i);
                }
                if (!paths.contains(path)) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }
}
