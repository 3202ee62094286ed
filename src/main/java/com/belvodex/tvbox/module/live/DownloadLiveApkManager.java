/*
 * Runs one APK download at a time through a single lazily created instance that several dialogs
 * share. downLoad() first hashes any existing file and stops if it already matches the expected
 * MD5. Otherwise it starts an HttpUtils download, whose callbacks update the isDownLoading flag
 * and forward to the one listener set by setListener(). removeDownload() cancels the transfer.
 */
package com.belvodex.tvbox.module.live;

import com.belvodex.tvbox.base.Statistics;
import com.belvodex.tvbox.tools.SecurityUtils;

import java.io.File;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.http.HttpHandler;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.exception.HttpException;

public class DownloadLiveApkManager {
    private static final String TAG = DownloadLiveApkManager.class.getSimpleName();
    /**
     * Set true only in onLoading and cleared on success, failure or removeDownload. It is
     * therefore false between the request starting and its first progress callback.
     */
    private boolean isDownLoading = false;

    private HttpUtils mHttpUtils;

    /**
     * Handle of the most recent download, kept so removeDownload() can cancel it. It is never
     * cleared after completion.
     */
    private HttpHandler<File> mHttpHandler;

    private static DownloadLiveApkManager mDownloadLiveApkManager;
    private DownloadApkListener mDownloadApkListener;

    private DownloadLiveApkManager() {
        mHttpUtils = new HttpUtils();
    }

    /**
     * Lazily creates the single instance on first use, so all callers share one download state and
     * one listener.
     */
    public static DownloadLiveApkManager getInstance() {
        if (mDownloadLiveApkManager == null) {
            mDownloadLiveApkManager = new DownloadLiveApkManager();
        }
        return mDownloadLiveApkManager;
    }


    public boolean getDownloadState() {
        return isDownLoading;
    }

    /**
     * If a file at apkPath already matches MD5, the method returns without making a request and
     * without notifying the listener. A missing or mismatching file is downloaded to apkPath.
     */
    public void downLoad(String apkPath, String downloadLink, String MD5) {
        File f = new File(apkPath);
        if (f.exists()) {
        	String md5 = SecurityUtils.encryptMD5(f);
            if (md5.equalsIgnoreCase(MD5)) {
                return;
            }
        }

        mHttpHandler = mHttpUtils.download(downloadLink, apkPath, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Statistics.onEvent("dsjdownsuccess");

                // The flag is cleared before the listener runs, so a listener that checks
                // getDownloadState() already sees the transfer as finished.
                isDownLoading = false;
                if (mDownloadApkListener != null) {
                    mDownloadApkListener.onSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                isDownLoading = false;
                if (mDownloadApkListener != null) {
                    mDownloadApkListener.onFailure(error, msg);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Marks the transfer as running on every progress callback, because this is the
                // only place the flag is set to true.
                isDownLoading = true;
                if (mDownloadApkListener != null) {
                    mDownloadApkListener.onLoading(total, current, isUploading);
                }
            }
        });

    }


    /**
     * Does nothing when no download has ever started; otherwise it clears the flag and cancels the
     * last handler.
     */
    public void removeDownload() {

        if (mHttpHandler != null) {
            isDownLoading = false;
            mHttpHandler.remove();
        }
    }


    /**
     * Holds a single listener, and a new call replaces the previous one. A null listener makes the
     * callbacks update only the flag.
     */
    public void setListener(DownloadApkListener downloadApkListener) {
        mDownloadApkListener = downloadApkListener;
    }

    /**
     * Callbacks forwarded unchanged from the HTTP download callbacks, after isDownLoading has been
     * updated.
     */
    public interface DownloadApkListener {


        public void onFailure(HttpException error, String msg);


        public void onSuccess(ResponseInfo<File> responseInfo);


        public void onLoading(long total, long current, boolean isUploading);
    }
}
