/*
 * Static helpers for raw byte reads and writes, copying, renaming, recursive delete and size
 * counting, readable size strings, line-based filter and config lists, and storage totals. Copying
 * runs through copyFile into copyToFile. renameFile falls back on that copy followed by a
 * recursive delete when a plain rename fails. loadFilterList and parseConfigFile share one line
 * rule, and filterContains matches a string against such a list. Failures in the stream-based
 * methods are mostly caught inside the method and turned into a false, null or empty result rather
 * than thrown.
 */
package com.belvodex.tvbox.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class FileUtils {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    public static final int MAX_FILE_SIZE_TO_GET_MD5 = 10 * 1024 * 1024;

    @SuppressWarnings("unused")
    public static final String TAG = "FileUtils";

    /**
     * 读取文件
     */
    public static byte[] readFileByte(File file) {
        // Stays null if the file cannot be opened, and that null is what the caller gets back.
        byte[] data = null;
        FileChannel fc = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            fc = fis.getChannel();
            // The array is sized from the channel's current length (cast to int) and wrapped, so
            // fc.read writes straight into the array that is returned.
            int size = (int) fc.size();
            data = new byte[size];
            ByteBuffer bb = ByteBuffer.wrap(data);
            fc.read(bb);
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
        } finally {
            // The channel is closed before its stream, and close errors are ignored so the data
            // already read is still returned.
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return data;
    }

    /**
     * 写入byte文件
     */
    public static boolean writeByteFile(byte[] data, File apkFile) {

        FileOutputStream fos = null;
        // Starts true and is cleared only by the two catch blocks, so a failed close still reports
        // success.
        boolean isSuccess = true;
        try {
            // FileOutputStream creates or truncates the target but does not create its parent
            // directory, so a missing parent ends in the FileNotFoundException branch.
            fos = new FileOutputStream(apkFile);
            fos.write(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isSuccess = false;
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }

        }
        return isSuccess;
    }

    public static boolean copyFile(File srcFile, File destFile) {
        boolean result = false;
        // A null or missing source returns false before any stream is opened.
        if (srcFile == null || srcFile.exists() == false) {
            return result;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(srcFile);
            // The stream opened here is closed in the finally below; copyToFile only reads from it
            // and leaves it open.
            result = copyToFile(in, destFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static boolean copyToFile(InputStream inputStream, File destFile) {
        try {
            // Missing parent directories are created. An existing destination is deleted only when
            // the parent already existed, and FileOutputStream truncates it anyway.
            if (destFile.getParentFile().exists() == false)
                destFile.getParentFile().mkdirs();
            else if (destFile.exists())
                destFile.delete();
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                // read returns -1 at end of stream, and a 0-byte read just writes nothing and
                // loops again.
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                // Closing in finally releases the destination even when a read or write throws,
                // before the IOException is turned into false.
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Depth-first: children are deleted before the directory itself, because File.delete fails on
     * a non-empty directory. A missing path does nothing, and no result reports whether deletion
     * worked.
     */
    public static void deleteFile(String filepath) {
        File file = new File(filepath);
        if (file.exists()) {
            if (file.isDirectory() && file.listFiles().length > 0) {
                File[] delFiles = file.listFiles();
                for (File delFile : delFiles) {
                    deleteFile(delFile.getAbsolutePath());
                }
            }
            file.delete();
        }
    }

    /**
     * Same recursion as the String overload, but File objects are passed down instead of being
     * rebuilt from absolute paths.
     */
    public static void deleteFile(File file) {
        if (file.exists()) {
            if (file.isDirectory() && file.listFiles().length > 0) {
                File[] delFiles = file.listFiles();
                for (File delFile : delFiles) {
                    deleteFile(delFile);
                }
            }
            file.delete();
        }
    }

    public static boolean renameFile(File src, File dst) {
        // The parents of dst are created first, so both renameTo and the copy fallback have a
        // target directory.
        if (dst.getParentFile().exists() == false) {
            dst.getParentFile().mkdirs();
        }
        boolean ret = src.renameTo(dst);
        // If renameTo fails (for example across file systems), the data is copied and src is
        // deleted only after a successful copy, so a failed copy leaves src in place.
        if (ret == false) {
            ret = copyFile(src, dst);
            if (ret) {
                deleteFile(src.getAbsolutePath());
            }
        }
        return ret;
    }

    /**
     * Recursively sums File.length over every file below aDir, and a directory whose listing is
     * null counts as 0. A plain file returns its own length, and a missing path gives 0 from
     * length().
     */
    public static long countDirSize(File aDir) {
        long size = 0L;
        if (aDir.isDirectory()) {
            File[] files = aDir.listFiles();
            if (files == null) {
                return size;
            }
            for (File fItem : files) {
                size = size + countDirSize(fItem);
            }
        } else {
            size = aDir.length();
        }
        return size;
    }

    /**
     * Reads package metadata from an APK on disk without installing it. Flags 0 asks for no extra
     * fields, and the result is null when the archive cannot be parsed.
     */
    public static PackageInfo getApkFileInfo(Context context, String filePath) {
        @SuppressWarnings("deprecation")
        PackageInfo p = context.getPackageManager().getPackageArchiveInfo(filePath, 0);
        return p;
    }

    /**
     * A null context gives an empty string; otherwise the context is not used.
     */
    public static String getSizeString(Context context, long size) {
        if (context == null) {
            return "";
        }
        // Divides by 1024 while the value exceeds 900, stopping at P. For example, 1,000,000 bytes
        // goes to 976.56 K and then 0.95 M, printed as "0.95M".
        String[] unit = { "B", "K", "M", "G", "T", "P" };
        int i = 0;
        float result = (float) size;
        do {
            if (result > 900 && i < unit.length - 1) {
                result /= 1024;
                i++;
            } else
                break;
        } while (true);
        String value = null;
        // Below 100, two decimals are shown; from 100 up, none. So 512 gives "512B" and 5,000
        // gives "4.88K". String.format uses the default locale, so the decimal separator follows
        // it.
        if (result == 0) {
            value = "0";
        } else if (result < 1) {
            value = String.format("%.2f", result);
        } else if (result < 10) {
            value = String.format("%.2f", result);
        } else if (result < 100) {
            value = String.format("%.2f", result);
        } else {
            value = String.format("%.0f", result);
        }
        return value + unit[i];
    }

    public static String getSizeStringToInt(Context context, long size) {
        if (context == null) {
            return "";
        }
        String[] unit = { "B", "K", "M", "G", "T", "P" };
        int i = 0;
        long result = size;
        do {
            // Integer division truncates at each step and the threshold is strictly above 1024. So
            // 1024 stays "1024B", 1025 becomes "1K", and 2,000,000 goes 1953 K and then "1M".
            if (result > 1024 && i < unit.length - 1) {
                result /= 1024;
                i++;
            } else
                break;
        } while (true);
        String value = null;
        if (result == 0) {
            value = "0";
        } else {
            value = String.valueOf(result);
        }
        return value + unit[i];
    }

    /**
     * Opens the input through Utils.openLatestInputFile and keeps trimmed lines. Any exception
     * ends reading, and the lines collected so far are returned.
     */
    public static ArrayList<String> loadFilterList(Context ctx, String fileName) {
        ArrayList<String> filterList = new ArrayList<String>();
        InputStream is = null;
        InputStreamReader inputReader = null;
        BufferedReader reader = null;
        try {
            is = Utils.openLatestInputFile(ctx, fileName);
            inputReader = new InputStreamReader(is);
            reader = new BufferedReader(inputReader, 1024);
            String line;
            // Reading stops at the first empty line or end of stream. The '#' test runs before
            // trimming, so a line with spaces before '#' is kept.
            while (!TextUtils.isEmpty(line = reader.readLine())) {
                if (!line.startsWith("#")) {
                    filterList.add(line.trim());
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                // Any exception while closing, including one from a reader that was never created,
                // is ignored.
                reader.close();
                inputReader.close();
                is.close();
            } catch (Exception e) {
            }
        }
        return filterList;
    }

    /**
     * Decrypted text is split on '\n' only, and every piece is trimmed and kept. Unlike
     * loadFilterList, '#' lines are not skipped and empty middle lines become empty entries. A
     * null decrypt result gives an empty list.
     */
    public static ArrayList<String> loadDecryptFilterList(Context ctx, String fileName) {
        ArrayList<String> filterList = new ArrayList<String>();
        InputStream is = null;
        try {
            is = Utils.openLatestInputFile(ctx, fileName);
            String decrypt = SecurityUtils.decryptFile(is);
            if (decrypt != null) {
                String[] tems = decrypt.trim().split("\n");
                for (String item : tems) {
                    filterList.add(item.trim());
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        return filterList;
    }

    /**
     * An empty or null str, or a null list, gives false. Each entry is trimmed before it is
     * compared.
     */
    public static boolean filterContains(List<String> blackList, String str) {
        if (TextUtils.isEmpty(str) || blackList == null)
            return false;
        str = str.trim();
        for (int i = blackList.size() - 1; i >= 0; i--) {
            String tmp = blackList.get(i);
            if (tmp == null)
                continue;
            tmp = tmp.trim();
            // A trailing '*' makes the entry a prefix match after every '*' is removed. So "abc*"
            // matches "abcdef", and a lone "*" becomes "" and matches any non-empty str.
            if (tmp.endsWith("*")) {
                if (str.startsWith(tmp.replace("*", "")))
                    return true;
            } else if (str.equals(tmp))
                return true;
        }
        return false;
    }

    /** 读取一个文件， 建议是读取app内的私有数据文件。 */
    public static ArrayList<String> parseConfigFile(Context ctx, String filename) {
        // getFileStreamPath resolves filename inside the app's private files directory. A missing
        // file gives an empty list without opening anything.
        File file = ctx.getFileStreamPath(filename);
        if (file.exists() == false) {
            return new ArrayList<String>(0);
        } else {
            try {
                // The Reader overload closes the FileReader passed to it.
                return parseConfigFile(new FileReader(file));
            } catch (FileNotFoundException e) {
                return new ArrayList<String>(0);
            }
        }
    }

    /**
     * 解析配置文件
     */
    public static ArrayList<String> parseConfigFile(Reader in) {
        ArrayList<String> configList = new ArrayList<String>();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(in, 1024);

            String line;
            // Same rule as loadFilterList: reading stops at the first empty line, '#' lines are
            // skipped and kept lines are trimmed.
            while (!TextUtils.isEmpty(line = bufferedReader.readLine())) {
                if (!line.startsWith("#"))
                    configList.add(line.trim());
            }
        } catch (Exception e) {
            // On a read error the partly filled list is dropped and an empty one is returned.
            return new ArrayList<String>(0);
        } finally {
            try {
                bufferedReader.close();
            } catch (Exception e) {
            }
        }
        return configList.size() > 0 ? configList : new ArrayList<String>(0);
    }

    public static boolean saveUserConfigFile(Context ctx, String filename,
            List<String> list) {
        // FileWriter without append truncates the file, so the list replaces earlier contents, one
        // entry per line. A null list writes nothing and still returns true.
        File file = ctx.getFileStreamPath(filename);
        if (list != null) {
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(new FileWriter(file), 512);
                for (String str : list) {
                    bw.write(str);
                    bw.newLine();
                }
            } catch (Exception e) {
                // The finally block still runs and closes the writer, which flushes whatever was
                // buffered before the error.
                return false;
            } finally {
                try {
                    bw.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    public static boolean saveUserConfigFile(Context ctx, String filename,
            List<String> list, boolean isRecoverWrite) {
        File file = ctx.getFileStreamPath(filename);
        // With isRecoverWrite, the file is deleted first. For a non-null list the result matches
        // the other overload, since FileWriter truncates anyway. With a null list no file remains,
        // while the other overload leaves the old file as it was.
        if (isRecoverWrite && file != null) {
            file.delete();
        }
        if (list != null) {
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(new FileWriter(file), 512);
                for (String str : list) {
                    bw.write(str);
                    bw.newLine();
                }
            } catch (Exception e) {
                return false;
            } finally {
                try {
                    bw.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * 获取包括外置SD卡的存储空间
     * 
     * @return 外置SD卡的存储空间,0是总空间,1是可用空间
     */
    public static long[] getFileSystemTotalStats(Context context) {
        // Index 0 receives total bytes and index 1 available bytes, summed over the Utils paths
        // plus the data partition.
        long[] stats = new long[2];
        ArrayList<String> dirList = Utils.getInternalAndExternalSDPath(context);
        if (dirList == null)
            dirList = new ArrayList<String>();
        // A volume listed more than once has its space added more than once.
        dirList.add(Environment.getDataDirectory().getAbsolutePath());
        long totalSize = 0;
        long availableSize = 0;
        for (String string : dirList) {
            try {
                // A path StatFs cannot read throws and is skipped, adding nothing to either sum.
                StatFs stat = new StatFs(string);
                // getBlockSize returns int but is stored as long, so each block product is
                // computed in long arithmetic and does not overflow int.
                long blockSize = stat.getBlockSize();
                // allocated bytes
                long allocated = stat.getBlockCount() * blockSize;
                totalSize += allocated;

                // free bytes
                long free = stat.getAvailableBlocks() * blockSize;
                availableSize += free;
            } catch (Exception e) {
            }
        }
        stats[0] = totalSize;
        stats[1] = availableSize;
        return stats;
    }
}
