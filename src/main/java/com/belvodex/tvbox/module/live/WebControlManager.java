/*
 * Starts live playback through an external player app identified by PACKAGE_NAME, and talks to
 * that app over a bound service. startLive() launches the app if it is installed and shows an
 * alert on excluded device models. Otherwise it registers a package-added receiver, fetches APK
 * metadata, picks a save directory with enough free space, and opens DownloadLiveApkDialog. When
 * the package is installed, the receiver binds the service; serConn then stores the Player, and
 * startPlay, getCurrentState and requestProgram use it. Only the shared instance from
 * getInstance() should be used, and unbindService() should be given the same activity that was
 * passed to startLive().
 */
package com.belvodex.tvbox.module.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.elinkway.tvlive2.aidlserver.Player;
import com.belvodex.tvbox.dialog.AlertDialog;
import com.belvodex.tvbox.model.LiveApkInfo;
import com.belvodex.tvbox.model.LiveProgramme;
import com.belvodex.tvbox.model.LiveProgrammeItem;
import com.belvodex.tvbox.model.LiveProgrammeItemData;
import com.belvodex.tvbox.tools.MemorySpaceCheck;
import com.google.gson.Gson;

import java.util.List;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;

public class WebControlManager {

    /**
     * 下载文件名
     */
    private static final String DOWNLOAD_NAME = "dianshijia.apk";
    /**
     * APK包名
     */
    public static final String PACKAGE_NAME = "com.elinkway.tvlive2.beta";
    public static final String TCL_CAN_NOT_INSTALL = "不关我的事，TCL机型无法使用直播  ╮(╯▽╰)╭";
    /**
     * Compared without regard to case against the first three characters of Build.MODEL.
     */
    public static final String TCL_MODEL = "tcl";

    private static final String TAG = "WebControlManager";

    private static WebControlManager mInstance = null;
    /**
     * Set by startLive() to the activity. The download dialog and the internal-storage fallback
     * use it, so startLive() must run before anything that downloads.
     */
    private Context mContext;
    private String savePath;
    private DownloadLiveApkDialog mDownloadLiveApkDialog;

    /**
     * A null or empty name returns false without asking the package manager. Otherwise the result
     * is true whenever getApplicationInfo finds the package.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void startLive(final Activity activity) {

        String model = Build.MODEL;

        mContext = activity;
        if (checkApkExist(mContext, PACKAGE_NAME)) {
        	Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
        	// Clears every flag that getLaunchIntentForPackage set. The start still works because
        	// the caller is an Activity, which needs no new-task flag.
        	launcher.setFlags(0);
        	activity.startActivity(launcher);
        } else if (model.length() > 2 && model.substring(0, 3).equalsIgnoreCase(TCL_MODEL)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(TCL_CAN_NOT_INSTALL);
                    builder.setCancelable(false);
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            builder.create().dismiss();
                        }
                    });
                    builder.show();
                }
            });
        } else {
            // Waits for the package to be installed and then binds the player service. mReceiver
            // holds only the most recent receiver registered here.
            mReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        // For package broadcasts, the data URI has the form package:<name>, so the
                        // scheme-specific part is the package name.
                        String packageName = intent.getData().getSchemeSpecificPart();
                        if (PACKAGE_NAME.equals(packageName)) {
                            // The Handler uses the main looper, since onReceive runs on the main
                            // thread. The bind is delayed by 1000 ms after the install broadcast.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    bindService(activity);
                                }
                            }, 1000);
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // Package-added broadcasts carry a package: data URI. Without this scheme, the filter
            // would match none of them.
            filter.addDataScheme("package");
            // The receiver is registered on the activity, so unbindService() must be given that
            // same activity to unregister it.
            activity.registerReceiver(mReceiver, filter);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestApkInfo();
                }
            });

        }
    }

    private BroadcastReceiver mReceiver;

    /**
     * 请求APK下载地址
     */
    private void requestApkInfo() {

        HttpUtils httpUtils = new HttpUtils();
        final String url = "http://api.apkinfo.example/tvbox/dianshijia";
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (null == responseInfo) {
                            onFailure(null, null);
                            return;
                        }
                        String response = responseInfo.result;
                        if (TextUtils.isEmpty(response)) {
                            onFailure(null, null);
                            return;
                        }
                        try {
                            Gson gson = new Gson();
                            // The first 32 characters of the body are skipped before the rest is
                            // parsed as LiveApkInfo JSON. A shorter body throws, and the exception
                            // is swallowed by the catch below.
                            LiveApkInfo apkInfo = gson.fromJson(response.substring(32), LiveApkInfo.class);
                            String MD5 = apkInfo.getMd5();
                            String downloadLink = apkInfo.getLink();
                            String size = apkInfo.getSize();
                            // A missing size stops the flow. A non-numeric size throws
                            // NumberFormatException, which is also swallowed below.
                            if (!TextUtils.isEmpty(size)) {
                                savePath = getMyDownloadPath(Long.parseLong(size));
                                // An empty savePath means neither storage location has enough
                                // room, and no download or dialog follows.
                                if (!TextUtils.isEmpty(savePath)) {
                                    if (!savePath.endsWith("/"))
                                        savePath += DOWNLOAD_NAME;
                                    else
                                        savePath += DOWNLOAD_NAME;
                                    // savePath is now the belvodex directory path followed by
                                    // DOWNLOAD_NAME.
                                    startDownload(savePath, downloadLink, MD5);

                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                }
        );
    }

    /**
     * 直播插件下载逻辑处理:之前下载过，如果存在并且校验通过则不下载，如果存在校验没通过删除后重新下载，
     * 下载过程中只remove目标，不删除存在的文件，下载成功和失败也不删除文件，下次检查是否存在再检查是否通过。
     */
    private void startDownload(String savePath, String downloadLink, String MD5) {

        // While a dialog is already showing, the call is ignored. This keeps a second request from
        // opening a second progress dialog.
        if (mDownloadLiveApkDialog == null || !mDownloadLiveApkDialog.isShowing()) {
            mDownloadLiveApkDialog = new DownloadLiveApkDialog(mContext);
            mDownloadLiveApkDialog.setData(savePath, downloadLink, MD5);
            mDownloadLiveApkDialog.show();
        }
    }

    /**
     * 获取下载目录
     */
    private String getMyDownloadPath(long fileSize) {

        String downloadPath = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            downloadPath = Environment.getExternalStorageDirectory().toString();
            long sdFreeSize = MemorySpaceCheck.getAvailableSize(downloadPath);
            // Free space must be strictly greater than twice the file size plus 50 MiB. For
            // example, a 20 MiB APK needs more than 40 + 50 = 90 MiB free.
            if (fileSize * 2 + 50 * 1024 * 1024 < sdFreeSize) {
                if (!downloadPath.endsWith("/")) {
                    downloadPath = downloadPath + "/" + "belvodex/";
                } else
                    downloadPath += "belvodex/";
            } else {
                downloadPath = null;
            }
        }
        // Reached when external storage is not mounted, or when the check above found too little
        // space there.
        if (TextUtils.isEmpty(downloadPath)) {
            downloadPath = mContext.getFilesDir().getAbsolutePath();
            long sdFreeSize = MemorySpaceCheck.getAvailableSize(downloadPath);
            if (fileSize * 2 + 50 * 1024 * 1024 < sdFreeSize) {
                if (!downloadPath.endsWith("/")) {
                    downloadPath = downloadPath + "/" + "belvodex/";
                } else
                    downloadPath += "belvodex/";
            } else {
                downloadPath = null;
            }
        }
        return downloadPath;
    }

    /**
     * Set when the service connects and cleared when it disconnects. Every remote call checks it
     * first, so they all do nothing while it is unbound.
     */
    private Player mPlayer = null;

    /**
     * Does nothing until the service is bound. The JSON looks like
     * {"playtype":..,"live":{"liveid":..,"livename":..},"vod":{}}, and Gson leaves out null
     * values. A RemoteException is swallowed, so a failed call gives no signal.
     */
    public void startPlay(String LiveId, String LiveName, String PlayType) {
        if (mPlayer != null) {
            PlayInfo info = new PlayInfo();
            LivePlayInfo liveinfo = new LivePlayInfo();
            liveinfo.setLiveid(LiveId);
            liveinfo.setLivename(LiveName);
            info.setLive(liveinfo);
            info.setPlaytype(PlayType);
            VodPlayInfo vodinfo = new VodPlayInfo();
            info.setVod(vodinfo);
            try {
                String PlayJson = toJsonString(info);
                mPlayer.startPlay(PlayJson);
            } catch (RemoteException e) {
            }
        }
    }

    public String toJsonString(Object object) {
        Gson gson = new Gson();
        String JsonString = gson.toJson(object);

        return JsonString;
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still share one manager.
     */
    public static synchronized WebControlManager getInstance() {
        if (mInstance == null)
            mInstance = new WebControlManager();
        return mInstance;
    }


    /**
     * Returns "" when the service is not bound or the remote call throws.
     */
    public String getCurrentState() {

        if (mPlayer != null) {
            try {
                return mPlayer.getCurrentState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Returns the player's raw programme JSON, or "" when it is unbound or the call fails.
     * getCurrentProgram() parses this.
     */
    public String requestProgram() {

        if (mPlayer != null) {
            try {
                return mPlayer.requestProgram();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * Builds "channel-title" from the live channel name and the first entry of today's list. For
     * example, "News" with a first title of "Morning" gives "News-Morning", and an empty today
     * list gives just "News". An empty response, missing live data or a parse error all give null.
     */
    public String getCurrentProgram() {
        try {
            String response = requestProgram();
            String currentPlay = null;
            if (!TextUtils.isEmpty(response)) {
                Gson gson = new Gson();
                LiveProgramme create = gson.fromJson(response, LiveProgramme.class);
                LiveProgrammeItem live = create.getLive();
                if (live != null) {
                    String channelName = live.getChannelName();
                    currentPlay = channelName;
                    List<LiveProgrammeItemData> today = live
                            .getToday();
                    if (today != null && today.size() > 0) {
                        currentPlay += "-" + today.get(0).getTitle();
                    }
                }
            }
            return currentPlay;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Shared by bindService() and unbindService(); unbinding only works when the same connection
     * object is passed.
     */
    public ServiceConnection serConn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            mPlayer = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mPlayer = Player.Stub.asInterface(service);

        }
    };

    /**
     * 启动服务
     */
    public void bindService(Context context) {

        try {

            Intent service = new Intent("com.aidl.player.serviceAgent");
            service.setPackage(PACKAGE_NAME);
            // Binds through the application context, so the binding is not tied to the activity's
            // lifetime. For the same reason, unbindService() must also use the application
            // context.
            context.getApplicationContext().bindService(service, serConn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {

        }
    }

    /**
     * True once onServiceConnected has run and until onServiceDisconnected runs.
     */
    public boolean isBind() {
        return mPlayer != null;
    }

    /**
     * 解绑服务
     */
    public void unbindService(Context context) {
        try {
            context.getApplicationContext().unbindService(serConn);
        } catch (Exception e) {

        }

        if (mReceiver != null) {
            try {
                context.unregisterReceiver(mReceiver);
            } catch (Exception e) {

            }
        }
    }
}
