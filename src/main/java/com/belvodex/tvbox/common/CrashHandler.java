/*
 * Records uncaught exceptions into a crash log on external storage and later uploads that log. The
 * single eagerly created instance captures whatever default uncaught-exception handler exists when
 * the class loads. When a crash reaches it, uncaughtException builds a report from a timestamp
 * header, a hash signature, device details and the stack trace. It appends the report to log.txt
 * under the SD-card directory when a card is present, then hands the exception to the captured
 * handler. ayncUploadLog later reads that same log.txt path, gzips it into an app-private cache
 * file and posts it, deleting both files after a 200 response.
 */
package com.belvodex.tvbox.common;

import android.content.Context;
import android.os.AsyncTask;

import com.belvodex.tvbox.TvApplication;
import com.belvodex.tvbox.tools.CodeUtil;
import com.belvodex.tvbox.tools.FileUtil;
import com.belvodex.tvbox.tools.HttpConnManager;
import com.belvodex.tvbox.tools.MobileUtil;
import com.belvodex.tvbox.tools.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.seldefen.lib.env.AppEnv;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 日志捕获实现类，写入到sdcard中
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    protected static final String TAG = "CrashHandler";

    /**
     * Built when the class is first loaded, so the constructor captures the default handler
     * installed at that moment, not one set later.
     */
    private static CrashHandler myCrashHandler = new CrashHandler(); // 单例类

    /**
     * Handler that uncaughtException forwards to after logging, so the platform's normal crash
     * handling still runs.
     */
    private Thread.UncaughtExceptionHandler mCaughtExceptionHandler;

    private static final String ROOT_DIR = "belvodexTV";

    private static final String LOG_DIRECTION = "crash_log/";

    private static final String CHARACTER_DIVIDER = File.separator;

    /**
     * Pattern year-month-day hour:minute:second in the device locale, used both for the report
     * header and for the Time line of the device info.
     */
    private SimpleDateFormat dataFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private CrashHandler() {
        // 获得默认的UncaughtException处理类
        mCaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 获取实例 ,饿汉模式
     */
    public static CrashHandler getInstance() {
        return myCrashHandler;
    }

    /**
     * 崩溃日志文件的完整路径
     */
    public static String getCrashLogFileName(String mName) {
        // Plain concatenation with no separator added after the SD card path. With "/" as
        // separator this ends in "belvodexTV/crash_log/log.txt".
        return MobileUtil.getSdCardPath() + ROOT_DIR
                + CHARACTER_DIVIDER + LOG_DIRECTION + mName;
    }

    /**
     * 崩溃日志所在目录
     */
    public static File getCrashLogFileDir() {
        // Same path that getCrashLogFileName builds, minus the file name; uncaughtException
        // creates this directory before writing into it.
        String path = MobileUtil.getSdCardPath() + ROOT_DIR
                + CHARACTER_DIVIDER + LOG_DIRECTION;
        return new File(path);
    }

    /**
     * 当UncaughtException发生时会转入uncaughtException 来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 手机基本信息
        String info = getMobileInfo();
        // 错误信息
        String errorinfo = getErrorInfo(ex);

        StringBuffer s = new StringBuffer();
        s.append("------------------------------------------------------------------------\n");
        s.append(dataFormat.format(new Date()));
        s.append("\n------------------------------------------------------------------------\n");
        // Hashes a fixed phrase joined to the header text built so far (the separator lines and
        // the timestamp), so the signature changes with each crash time.
        s.append("signature:"+CodeUtil.toMD5("Welcome to belvodexTV"+s.toString()));
        s.append("\n------------------------------------------------------------------------\n");
        s.append(info + "\n\n" + errorinfo + "\n");
        // 判断SD卡是否存在，将错误日志输出到SD卡中
        if (MobileUtil.isSDCardExists()) {
            File fileDir = getCrashLogFileDir();
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // Writes to log.txt, the same file name that ayncUploadLog later reads and deletes.
            FileUtil.writeString(getCrashLogFileName("log.txt"), s.toString(), true);
        }
        s.append("\n\n");
        // Delegates last, so the report is already on disk before the previous handler takes over.
        mCaughtExceptionHandler.uncaughtException(thread, ex);
    }

    /**
     * 获取错误的报告详细信息
     *
     * @param info
     */
    private String getErrorInfo(Throwable info) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Writes the full stack trace, including any cause chain, into the in-memory writer
        // instead of the console.
        info.printStackTrace(printWriter);
        printWriter.close();
        return writer.toString();
    }

    /**
     * 获取手机信息
     *
     */
    private String getMobileInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("MANUFACTURER:" + MobileUtil.getManufacturer());
        sb.append("\n");
        sb.append("MODEL:" + MobileUtil.getProductType());
        sb.append("\n");
        sb.append("IMEI:" + MobileUtil.getImei());
        sb.append("\n");
        sb.append("channel:" + AppEnv.initCID(TvApplication.getInstance()));
        sb.append("\n");
        sb.append("AndroidSDK:" + MobileUtil.getSystemSdk());
        sb.append("\n");
        sb.append("ClientVer:" + MobileUtil.getStringVersionCode());
        sb.append("\n");
        sb.append("Time:" + dataFormat.format(new Date()));
        sb.append("\n");
        return sb.toString();
    }

    /**
     * 网络上传服务器日志
     * @param context 上下文
     *
     */
    public static void ayncUploadLog(final Context context) {

        // Returns before starting any background work, because the log lives on the SD card.
        if (MobileUtil.isSDCardExists() == false) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                FileInputStream fis = null;
                String uploadUrl = null;
                try {

                    File file = new File(CrashHandler.getCrashLogFileName("log.txt"));

                    // Skips a log that is missing, empty or unreadable, so no empty upload is ever
                    // sent.
                    if ((file.exists()) && (file.length() > 0) && file.canRead()) {
                        // Uses an app-private cache file and deletes any leftover first, so
                        // compression starts from a fresh file.
                        File gzip = context.getFileStreamPath("upload.cache");
                        if (gzip != null) {
                            gzip.delete();
                        }

                        // 压缩成gzip文件
                        ZipUtil.GzipOneFile(file, gzip);
                        // The limit is 2 * 1024 * 1024 = 2,097,152 bytes of compressed data;
                        // anything larger is deleted together with its source log and never
                        // retried.
                        if (gzip.length() > 2 * 1024 * 1024) { // 超过2mb,放弃上传，删除掉
                            file.delete();
                            gzip.delete();
                            return null;
                        }

                        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
                        queryParams.add(new BasicNameValuePair("mid", MobileUtil.getToken()));
                        queryParams.add(new BasicNameValuePair("Os", "Android"));
                        queryParams.add(new BasicNameValuePair("SrcType", "tv_dump"));
                        queryParams.add(new BasicNameValuePair("Version", MobileUtil.getVersionName()));
                        // Produces a URL-encoded UTF-8 query such as
                        // mid=…&Os=Android&SrcType=tv_dump&Version=…, which is appended to the
                        // upload URL.
                        String paramStr = URLEncodedUtils.format(queryParams, "utf-8");

                        uploadUrl = "http://feedback.crashlog.example/intf/UploadAction" + "?" + paramStr;
                        HttpClient httpClient = HttpConnManager.getHttpClient();
                        HttpPost httpPost = new HttpPost(uploadUrl);

                        fis = new FileInputStream(gzip);
                        // Streams the gzip file as the POST body and declares its exact length.
                        InputStreamEntity ise = new InputStreamEntity(fis, gzip.length());
                        httpPost.setEntity(ise);
                        HttpResponse myHttpResponse = httpClient.execute(httpPost);

                        // Only status 200 removes the files; any other status, or an exception
                        // caught below, leaves them for the next call, which compresses the log
                        // again.
                        if (myHttpResponse.getStatusLine().getStatusCode() == 200) {
                            // Reads the response body only to consume it; the text is discarded.
                            EntityUtils.toString(myHttpResponse.getEntity());
                            // 完成，删除
                            file.delete();
                            gzip.delete();
                        }

                    }

                } catch (Exception e) {

                } finally{
                    // Closes the gzip stream whether the upload succeeded, failed or threw.
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                        }
                    }
                }

                return null;
            }

        }.execute();
    }
}
