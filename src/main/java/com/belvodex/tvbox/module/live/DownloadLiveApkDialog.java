/*
 * Downloads the live-player APK and installs it behind a progress dialog. show() hashes any APK
 * already at apkPath: a file matching MD5 is installed without showing the dialog, and a file that
 * does not match is deleted. Otherwise the dialog opens and downloadSelf() hands the transfer to
 * the shared DownloadLiveApkManager, registering itself as that manager's only listener. Progress
 * callbacks drive the bar and percentage text, success installs the file, and failure shows a
 * retry button. setData() must run before show(), because show() builds a File from apkPath.
 */
package com.belvodex.tvbox.module.live;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.tools.AppManagerUtils;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.tools.SecurityUtils;

import java.io.File;

import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.exception.HttpException;

public class DownloadLiveApkDialog extends Dialog {
    private static final String TAG = DownloadLiveApkDialog.class.getSimpleName();
    private static final boolean DEBUG = false;
	public static final String EXTRA_UPGRADE_INFO = "upgrade"; //更新信息
    public static final String EXTRA_MANDATORY = "mandatory";
    public static final String EXTRA_APKPATH = "apkpath";

    public TextView mTextDes;
    public Button mBtnUpgrade;

    private LinearLayout mUpgradeRoot;
    private RelativeLayout mUpgradeProgress;

    private Button mBtnBackDownload;
    public ProgressBar mProgressBar;
    public TextView mProgressbarTextview;

    /**
     * Kept so the success callback and show() can start the APK install.
     */
    private Context mContext;

    
    /**
     * APK保存路径
     */
    private String apkPath;
    private String downloadLink;
    private String MD5;

    /**
     * Singleton shared with every other dialog, so the download state and listener live outside
     * this dialog and outlive it.
     */
    private DownloadLiveApkManager mDownloadLiveApkManager = DownloadLiveApkManager.getInstance();

    public DownloadLiveApkDialog(Context context) {
        super(context, R.style.NobackDialog);
        setContentView(R.layout.dialog_download_live_apk);
        ResolutionConvertUtils.compatViews(findViewById(R.id.download_root_view));
        this.mContext = context;
        // Keeps a stray touch from closing the dialog, which would leave the download running with
        // no visible progress.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        mTextDes = (TextView) findViewById(R.id.text_des);
        mBtnUpgrade = (Button) findViewById(R.id.btn_update);
        mBtnBackDownload = (Button) findViewById(R.id.btn_back_download);
        mBtnUpgrade.requestFocus();
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mProgressbarTextview = (TextView) findViewById(R.id.progressbar_textview);
        mUpgradeRoot = (LinearLayout) findViewById(R.id.upgrade_root);
        mUpgradeProgress = (RelativeLayout) findViewById(R.id.upgrade_progress);
        mUpgradeProgress.setMinimumHeight(ResolutionConvertUtils.getCompatHeight(340));
    }


    public void setMidVisibility(int visibility) {
    }

    /**
     * Must be called before show(). With a null apkPath, new File(apkPath) in show() throws a
     * NullPointerException.
     */
    public void setData(final String apkPath, String downloadLink, String MD5) {
    	this.apkPath = apkPath;
        this.MD5 = MD5;
        this.downloadLink = downloadLink;

        // Only dismisses the dialog and does not call removeDownload. The manager keeps
        // downloading, and its listener still points at this dialog, so success still installs the
        // APK.
        mBtnBackDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * 自己主动下载
     */
    private void downloadSelf() {
        // Replaces any listener set earlier, so only the most recently shown dialog receives
        // callbacks.
        mDownloadLiveApkManager.setListener(new DownloadLiveApkManager.DownloadApkListener() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                mProgressBar.setProgress(100);
                // Installs from apkPath, the same path the manager was asked to write to, rather
                // than from the file in responseInfo.
                AppManagerUtils.installAPK(mContext, apkPath);

                dismiss();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

                // Negative byte counts are treated as zero before the percentage is computed.
                if (current <= 0) {
                    current = 0;
                }
                // The multiplication is done in long arithmetic, so large files do not overflow.
                // For example, total 2,000,000 and current 500,000 give 50,000,000 / 2,000,000 =
                // 50. An unknown total of zero or less shows 0.
                int pro = total > 0 ? (int) (current * 100 / total) : 0;
                mProgressbarTextview.setText(String.format("%s%%", pro));

                mProgressBar.setProgress(pro);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The manager has already reset its downloading flag to false. The retry button
                // therefore calls downloadSelf() again, which re-registers this listener and
                // starts a new request.
                mBtnUpgrade.setVisibility(View.VISIBLE);
                mBtnUpgrade.requestFocus();
                mBtnUpgrade.setText("重新下载");
                mBtnUpgrade.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadSelf();
                    }
                });
            }
        });

        // Skips starting a second transfer while one is running; this dialog then only listens to
        // it. The flag becomes true only after the first progress callback, so two quick calls can
        // both start a download.
        if (!mDownloadLiveApkManager.getDownloadState())
            mDownloadLiveApkManager.downLoad(apkPath, downloadLink, MD5);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels the transfer through the manager before the default handling closes the
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mDownloadLiveApkManager.removeDownload();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void show() {
        // The dialog always opens in progress mode. The upgrade button reappears only through the
        // failure callback.
        mBtnUpgrade.setVisibility(View.GONE);
        mUpgradeRoot.setVisibility(View.GONE);
        mUpgradeProgress.setVisibility(View.VISIBLE);
        File f = new File(apkPath);
        // The hash check is skipped while a download is running, because that file is still being
        // written.
        if (f.exists() && !mDownloadLiveApkManager.getDownloadState()) {
        	String md5 = SecurityUtils.encryptMD5(f);
            if (md5.equalsIgnoreCase(MD5)) {
                AppManagerUtils.installAPK(mContext, apkPath);
                return;
            } else {
            	// Deletes the mismatching file so that the new download starts from an empty path.
            	f.delete();
            }
        }

        // Reached when no file exists, the hash did not match, or a download is already running.
        super.show();
        downloadSelf();
    }
}
