/*
 * Shows an upgrade prompt with the offered release notes and one button. The button either
 * installs an APK already at the given path or downloads it first. setData must run after the
 * Context constructor, because it sets the info, path and button action that the other methods
 * read. Downloads go through HttpUtils, and a file is installed only after isVerifiedApk matches
 * its MD5 to the offered digest and its package name and signatures to the running app. A rejected
 * file is deleted.
 */
package com.belvodex.tvbox.module.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.tvbox.AppActivity;
import com.belvodex.tvbox.R;
import com.belvodex.tvbox.tools.AppManagerUtils;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.tools.SecurityUtils;

import java.io.File;
import java.util.Arrays;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.exception.HttpException;
import org.seldefen.lib.upgrade.info.UpgradeInfo;

public class UpgradeDialog extends Dialog {

    private static final String TAG = UpgradeDialog.class.getSimpleName();
    private static final boolean DEBUG = false;

    public ProgressBar mProgressBar;
    public TextView mProgressbarTextview;
    public TextView mTextDes;
    public Button mBtnUpgrade;
    /**
     * Used for package lookups in isVerifiedApk and for launching the installer; only the Context
     * constructor sets it.
     */
    private Context mContext;
    private LinearLayout mUpgradeRoot;
    private RelativeLayout mUpgradeProgress;
    private boolean isMandatory = false;

    private HttpUtils mHttpUtils;
    public static final String EXTRA_UPGRADE_INFO  = "upgrade";
    public static final String EXTRA_APKPATH       = "apkpath";
    public static final String EXTRA_MANDATORY     = "mandatory";
    /**
     * Together with apkPath, set by setData; downloadSelf and isVerifiedApk dereference
     * mInfo.updateinfo, so setData must run before either is reached.
     */
    private UpgradeInfo mInfo;
    private String apkPath;
    
    public UpgradeDialog() {
    	super(AppActivity.getContext(), R.style.NobackDialog);
    }

    /**
     * Inflates the layout, scales it with ResolutionConvertUtils, and turns off outside-touch
     * cancel so a touch outside the window does not close the prompt.
     */
    public UpgradeDialog(Context context) {
        super(context, R.style.NobackDialog);
        setContentView(R.layout.dialog_upgrade);
        ResolutionConvertUtils.compatViews(findViewById(R.id.upgrade_root_view));
        mContext = context;
        mHttpUtils = new HttpUtils();
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        mTextDes = (TextView) findViewById(R.id.text_des);
        mBtnUpgrade = (Button) findViewById(R.id.btn_update);
        // Focusing the button lets key input act on it without first moving focus.
        mBtnUpgrade.requestFocus();
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mProgressbarTextview = (TextView) findViewById(R.id.progressbar_textview);
        mUpgradeRoot = (LinearLayout) findViewById(R.id.upgrade_root);
        mUpgradeProgress = (RelativeLayout) findViewById(R.id.upgrade_progress);
    }

    public void setMidVisibility(int visibility) {

    }

    public void setMandatory(boolean value){
        isMandatory = value;
    }

    /**
     * Chooses the button's action. If a file already exists at filePath and passes verification,
     * the button installs it and closes the dialog. Otherwise any existing file is deleted and the
     * button starts a download, hiding the description area and showing the progress area.
     */
    public void setData(UpgradeInfo info, String filePath, boolean isMandatory) {
        this.isMandatory = isMandatory;
        this.mInfo = info;
        this.apkPath = filePath;
        mTextDes.setText(mInfo.updateinfo.description);

        File file = new File(apkPath);
        if(file.exists()){
            if(isVerifiedApk(file)){
                mBtnUpgrade.setText("安装");
                mBtnUpgrade.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppManagerUtils.installAPK(mContext, apkPath);
                        dismiss();
                    }
                });
                return ;
            }else{file.delete();}
        }
        mBtnUpgrade.setText("下载");
        mBtnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadSelf();
                mBtnUpgrade.setVisibility(View.GONE);
                mUpgradeRoot.setVisibility(View.GONE);
                mUpgradeProgress.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * If a file with the offered MD5 is already at the path, returns without starting a transfer.
     * Otherwise it downloads the offered URL to apkPath and reports through the callback below.
     */
    private void downloadSelf() {
        File file = new File(apkPath);
        if(file.exists()){
            String MD5 = SecurityUtils.encryptMD5(file);
            if(MD5.equals(mInfo.updateinfo.md5)){
                return ;
            }
        }

        mHttpUtils.download(mInfo.updateinfo.url,
                apkPath,
                new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        File downloaded = new File(apkPath);
                        // Rechecks the finished file; a mismatch deletes it and goes through
                        // onFailure, so the user gets the retry button instead of an install.
                        if (!isVerifiedApk(downloaded)) {
                            downloaded.delete();
                            onFailure(null, null);
                            return;
                        }
                        // Fills the bar and restores the button before handing the file to the
                        // installer and closing the dialog.
                        mProgressBar.setProgress(100);
                        mBtnUpgrade.setVisibility(View.VISIBLE);
                        mBtnUpgrade.requestFocus();
                        mBtnUpgrade.setText("安装");
                        AppManagerUtils.installAPK(mContext, apkPath);
                        dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Shows the hidden button again and rebinds it to restart the download;
                        // the progress area stays visible.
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

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // A negative byte count is treated as zero.
                        long curNum = (current<=0 ? 0:current);
                        // Multiplies before dividing in long arithmetic. Example: current 500000
                        // of total 2000000 gives 50000000 / 2000000 = 25. An unknown size shows 0.
                        int progress = total > 0 ? (int) (100 * curNum / total) : 0;
                        mProgressbarTextview.setText(String.format("%s%%", progress));
                        mProgressBar.setProgress(progress);
                    }
                });
    }

    /**
     * Accepts the file only if it exists and its MD5 equals the offered digest. Its archive must
     * also declare this app's own package name, and its signature array must equal the installed
     * app's element by element. A null digest, an unparsable archive, missing signatures or a
     * failed package lookup all give false.
     */
    private boolean isVerifiedApk(File file) {
        if (!file.exists()) {
            return false;
        }
        String md5 = SecurityUtils.encryptMD5(file);
        if (md5 == null || !md5.equals(mInfo.updateinfo.md5)) {
            return false;
        }
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || installed.signatures == null
                    || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void show() {
        super.show();
        try {
            if(mBtnUpgrade.getVisibility() == View.VISIBLE){
                mBtnUpgrade.requestFocus();
            }
        } catch (Exception e) { }
    }

}
