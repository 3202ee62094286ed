/*
 * Shows an upgrade prompt built from the UpGradeData passed in the launching Intent, and on
 * acceptance downloads the APK on a worker thread, then hands the file to the system package
 * installer. The worker thread and the main thread share the byte counters and the cancelled flag.
 * Progress, completion, cancellation and failure reach the main thread as Handler message codes.
 * The handler updates the download dialog, launches the install, or shows a toast and finishes.
 * showDownloadDialog must run before startDownload, because the handler's progress and completion
 * cases use the views and the dialog it creates.
 */
package com.belvodex.tvbox.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.settings.StoragePaths;
import com.belvodex.tvbox.settings.UpdatePrefs;
import com.belvodex.tvbox.model.UpGradeData;
import com.belvodex.tvbox.utils.DialogUtils;
import com.belvodex.tvbox.utils.FileSender;
import com.belvodex.tvbox.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.conn.ConnectTimeoutException;

public class UpdateActivity extends BaseActivity {
    public String url;

    public String log;
    String TAG = "UpdateActivity";

    UpGradeData upGradeData;
    Dialog updateDialog;
    Dialog downloadDialog;
    TextView downloadedProgressText;
    TextView fileSizeText;
    /**
     * Running total of bytes written to apkFile. The download thread adds to it and the handler
     * reads it to render the size text.
     */
    int downloadedBytes;
    int readCount;
    /**
     * Value of the Content-Length header, which is -1 when the server does not send one. It stays
     * at or below zero in that case and progress reporting is disabled.
     */
    long totalBytes;

    File apkFile;
    /**
     * Last percentage sent to the handler, used by reportProgress to throttle messages.
     */
    int lastPercent;
    boolean cancelled = false;
    ProgressBar progressBar;

    /**
     * Message codes: 0 and 3 report progress, 1 means the download is complete, 2 means it was
     * cancelled, 4 means a bad URL or a timeout, and any other code (5 is sent) means some other
     * failure.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    downloadDialog.dismiss();
                    installApk();
                    break;
                case 2:
                    resetTracking();
                    closeActivity();
                    break;
                case 0:
                case 3:
                    // Code 3 is sent empty, so arg1 is 0 and the first update shows 0% together
                    // with the known total. For example, 5242880 of 10485760 bytes renders as
                    // "5.00M/10.00M".
                    downloadedProgressText.setText(msg.arg1 + "%");
                    fileSizeText.setText(String.format("%.2f", (float) downloadedBytes / 1024 / 1024) + "M/"
                            + String.format("%.2f", (float) totalBytes / 1024 / 1024) + "M");
                    progressBar.setProgress(msg.arg1);
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), R.string.update_failed_hint, Toast.LENGTH_SHORT).show();
                    resetTracking();
                    closeActivity();
                    break;
                default:
                    Toast.makeText(getApplicationContext(), R.string.download_failed_hint, Toast.LENGTH_SHORT).show();
                    resetTracking();
                    closeActivity();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log("UpdateActivity onCreate()");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without this extra there is nothing to offer, so the activity finishes without showing
        // any UI.
        upGradeData = (UpGradeData) getIntent().getSerializableExtra("upGradeData");
        if (upGradeData != null) {
            url = upGradeData.getUrl();
            log = upGradeData.getLog();
            showUpdateDialog();
        } else {
            finish();
        }
    }

    /**
     * 安装apk
     */
    final void installApk() {
        // ACTION_VIEW on a file URI with the package-archive MIME type opens the system installer
        // for the downloaded APK. The activity then finishes.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        startActivity(intent);
        closeActivity();
    }

    private void showUpdateDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_newversion_view, null);
        updateDialog = DialogUtils.createNewVersionDialog(this, dialogView, upGradeData);
        Button nowUpdateBtn = (Button) dialogView.findViewById(R.id.dialog_newversion_now_update_btn);
        nowUpdateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The download dialog is shown before the thread starts, so its views exist before
                // the first handler message arrives.
                recordTracking();
                showDownloadDialog();
                startDownload();
                updateDialog.dismiss();
            }
        });
        Button laterUpdateBtn = (Button) dialogView.findViewById(R.id.dialog_newversion_later_update_btn);
        laterUpdateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdatePrefs.setVersion(upGradeData.getVer());
                resetTracking();
                closeActivity();
            }
        });
        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The key listener fires for both key-down and key-up, so acting only on
                // ACTION_DOWN closes the activity once per press. Returning true consumes Back,
                // and all other keys pass through.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    resetTracking();
                    closeActivity();
                    return true;
                }
                return false;
            }
        });
        updateDialog.show();
    }

    final void resetTracking() {
        // Empty strings clear both stored values.
        UpdatePrefs.setVersion("");
        UpdatePrefs.setTime("");
    }

    final void recordTracking() {
        UpdatePrefs.setVersion(upGradeData.getVer());
        // Stores the offered version and the current epoch milliseconds as a decimal string.
        UpdatePrefs.setTime(System.currentTimeMillis() + "");
    }

    /**
     * 显示下载对话框
     */
    final void showDownloadDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_download_view, null);
        downloadDialog = DialogUtils.createDownloadDialog(this, dialogView);
        // These views are read later from the handler on the main thread.
        progressBar = (ProgressBar) dialogView.findViewById(R.id.dialog_download_progressbar);
        downloadedProgressText = (TextView) dialogView.findViewById(R.id.dialog_download_downloaded_progress_text_view);
        fileSizeText = (TextView) dialogView.findViewById(R.id.dialog_download_file_size_text_view);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.dialog_download_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The worker checks this flag before each read, so the download stops after the
                // chunk in progress. The worker then sends code 2 and deletes the partial file.
                cancelled = true;
                resetTracking();
                closeActivity();
            }
        });
        downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    cancelled = true;
                    resetTracking();
                    closeActivity();
                    return true;
                }
                return false;
            }
        });
        downloadDialog.show();
    }

    final void closeActivity() {
        finish();
    }

    /**
     * 下载apk文件
     */
    final void startDownload() {
        // Counters are zeroed before the thread starts, so progress starts from nothing.
        totalBytes = 0;
        readCount = 0;
        downloadedBytes = 0;
        lastPercent = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream os = null;
                try {
                    URL getUrl = new URL(url);
                    URLConnection urlConnection = getUrl.openConnection();
                    // The connect and read timeouts are each 10 seconds. When one expires, a
                    // timeout exception is thrown and the handler receives code 4.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    urlConnection.connect();
                    totalBytes = urlConnection.getContentLength();
                    // Code 3 is sent only when the length is known, so the dialog can show the
                    // total size before any data arrives.
                    if (totalBytes > 0L) { // 已知文件大小时通知界面
                        handler.sendEmptyMessage(3);
                    }
                    is = urlConnection.getInputStream();
                    if (is != null) {
                        // The APK goes to DOWNLOAD_PATH when external storage is mounted.
                        // Otherwise it goes to a fixed file name under DATA_PATH plus the package
                        // name.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            apkFile = FileSender.createFile(StoragePaths.DOWNLOAD_PATH);
                        } else {
                            // 内存中
                            String filename = StoragePaths.DATA_PATH + getPackageName() + "/" + "belvodexTV.apk";
                            apkFile = new File(filename);
                        }
                        os = new FileOutputStream(apkFile);
                        // Mode 644 leaves the file readable by group and others, not only the
                        // owning app.
                        changePermission("644", apkFile.getPath());
                        // Reads use a 1 MiB buffer. read returns -1 at end of stream, which ends
                        // the loop, as does a set cancelled flag.
                        byte[] data = new byte[1024 * 1024];
                        while (!cancelled && (readCount = is.read(data)) > 0) {
                            os.write(data, 0, readCount);
                            os.flush();
                            downloadedBytes += readCount;
                            reportProgress(0);
                        }
                        os.flush();
                        // A cancel sends code 2 and removes the partial file. A loop that ended at
                        // end of stream sends code 1 to start the install.
                        if (cancelled) {
                            handler.sendEmptyMessage(2);
                            apkFile.delete();
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        LogUtils.logWithTag(TAG, "error");
                        throw new RuntimeException("stream is null");
                    }
                } catch (MalformedURLException e) {
                    cancelled = true;
                    e.printStackTrace();
                    handler.sendEmptyMessage(4);
                } catch (ConnectTimeoutException e) {
                    cancelled = true;
                    e.printStackTrace();
                    handler.sendEmptyMessage(4);
                } catch (SocketTimeoutException e) {
                    cancelled = true;
                    e.printStackTrace();
                    handler.sendEmptyMessage(4);
                } catch (IOException e) {
                    cancelled = true;
                    e.printStackTrace();
                    handler.sendEmptyMessage(5);
                } catch (Exception e) {
                    cancelled = true;
                    e.printStackTrace();
                    handler.sendEmptyMessage(5);
                } finally {
                    // Both streams are closed whatever the outcome. A failure while closing is
                    // only printed.
                    try {
                        if (os != null) {
                            os.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    cancelled = true;
                }
            }
        }).start();

    }

    /**
     * 进度
     *
     * @param what 消息类型
     */
    public void reportProgress(int what) {
        // With an unknown or zero length no percentage can be computed, and the early return also
        // avoids dividing by zero.
        if (totalBytes <= 0) {
            return;
        }
        int p = (int) ((double) downloadedBytes / (double) totalBytes * 100);
        // A message is sent only when the percentage rises at least two points past the last
        // report. Starting from 0, a value of 1 is skipped, 2 is sent, and the next report comes
        // at 4 or more. This keeps per-chunk messages from flooding the handler.
        if (p > lastPercent + 1) {
            lastPercent = p;
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.arg1 = lastPercent;
            handler.sendMessage(msg);
        }
    }

    /**
     * 修改文件权限
     */
    public void changePermission(String permission, String filename) {
        try {
            // The command is a single string that Runtime.exec splits on whitespace. The process
            // is started without waiting for it or checking its exit status.
            String command = "chmod " + permission + " " + filename;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
