/*
 * Hosts the Cocos2d-x home screen and feeds it data through the Cocos2dx shared preferences.
 * onCreate fetches the main index and stores its payload under KEY_MAIN_DATA. It also schedules
 * the upgrade and config start and the welcome-image request on the main-thread handler, and
 * starts a background looper that refreshes the current live program every minute. A preference
 * listener forwards changes of a few keys to SharedPreferencesManager. If the index fails and
 * nothing was stored before, a dialog closes the activity. Static entry points open an activity by
 * class name, with params turned into extras, or start the player with a PlayInfo.
 */
package com.belvodex.tvbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belvodex.tvbox.base.ConnectManager;
import com.belvodex.tvbox.base.HttpParser;
import com.belvodex.tvbox.base.NativeManager;
import com.belvodex.tvbox.base.SharedPreferencesManager;
import com.belvodex.tvbox.base.Statistics;
import com.belvodex.tvbox.common.CrashHandler;
import com.belvodex.tvbox.conf.service.ConfService;
import com.belvodex.tvbox.dialog.AlertDialog;
import com.belvodex.tvbox.model.PlayInfo;
import com.belvodex.tvbox.module.live.WebControlManager;
import com.belvodex.tvbox.module.player.PlayerActivity;
import com.belvodex.tvbox.module.upgrade.UpgradeProxy;
import com.belvodex.tvbox.tools.SToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.env.AppEnv;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;
import org.seldefen.lib.share.SharedPref;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AppActivity extends Cocos2dxActivity {
    private static final String mStartDate = "20150316";
    private static final int mValidDays = 30;
    /**
     * Message codes: the first two go to mHandler on the main thread, and WHAT_UPDATE_LIVE goes to
     * mWorkHanlder on the background looper.
     */
    private static final int WHAT_UPGRADE = 1;
    private static final int WHAT_WELECOME = 2;
    private static final int WHAT_UPDATE_LIVE = 3;
    /**
     * Keys in the Cocos2dx shared preferences, which other components read; mListener also
     * forwards changes of KEY_MAIN_LIVE_PROGRAM.
     */
    private static final String KEY_MAIN_DATA = "main_data";
    private static final String KEY_MAIN_LIVE_PROGRAM = "main_live_program";
    private static final String KEY_MAIN_WELCOME_DATA = "main_welcome_data";
    private static final String KEY_MAIN_WELCOME_PATH = "main_welcome_path";
    private static final String TAG = "AppActivity";
    public static final boolean mNeedCheckPermission = false;
    private HandlerThread mHandlerThread;
    /**
     * Created in onCreate on the main_loop thread's looper, so updateLive runs off the UI thread.
     */
    private WorkHanlder mWorkHanlder;

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.onEvent("enterhome");
        // Removing any pending refresh first keeps one self-rescheduling chain, so each resume
        // restarts the cycle 2 s later instead of adding a second 60 s loop.
        mWorkHanlder.removeMessages(WHAT_UPDATE_LIVE);
        mWorkHanlder.sendEmptyMessageDelayed(WHAT_UPDATE_LIVE, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index request goes out first; its callback stores a non-empty body through saveData,
        // or falls back to handleError on an empty body or a failure.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.streambox.example/box/index",
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (TextUtils.isEmpty(result)) {
                            handleError();
                        } else {
                            saveData(result);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        handleError();
                    }
                });
        // Paired with setCreate(false) in onDestroy.
        NativeManager.setCreate(true);
        SharedPreferences sp = Cocos2dxHelper
                .getSharedPreferences(getApplicationContext());
        // Unregistered in onDestroy with the same instance. The field also keeps a strong
        // reference, since SharedPreferences holds its listeners weakly.
        sp.registerOnSharedPreferenceChangeListener(mListener);
        // checkPermission always returns false, so the setup below always runs.
        if (checkPermission()) {
            return;
        }
        AnalyticsConfig.setChannel(AppEnv.initCID(this));
        AnalyticsConfig.enableEncrypt(true);
        AppEnv.checkVersion(this);
        // The upgrade and config start fires 3 s after creation and the welcome request 1 s later;
        // onDestroy removes both if the activity ends first.
        mHandler.sendEmptyMessageDelayed(WHAT_UPGRADE, 3000);
        mHandler.sendEmptyMessageDelayed(WHAT_WELECOME, 4000);
        WebControlManager.getInstance().bindService(this);
        // A dedicated looper for the periodic live-program refresh; onDestroy quits it.
        mHandlerThread = new HandlerThread("main_loop");
        mHandlerThread.start();
        mWorkHanlder = new WorkHanlder(mHandlerThread.getLooper());
        CrashHandler.ayncUploadLog(getApplicationContext());
    }

    private boolean checkPermission() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NativeManager.setCreate(false);
        SharedPreferences sp = Cocos2dxHelper
                .getSharedPreferences(getApplicationContext());
        sp.unregisterOnSharedPreferenceChangeListener(mListener);
        // Drops the delayed start messages so they never run against a destroyed activity.
        mHandler.removeMessages(WHAT_UPGRADE);
        mHandler.removeMessages(WHAT_WELECOME);
        WebControlManager.getInstance().unbindService(this);
        // Quitting discards the pending WHAT_UPDATE_LIVE message, which ends the 60 s refresh
        // chain.
        mHandlerThread.quit();
    }

    /**
     * Forwards only three keys: the last played channel title, SharedPref.UPDATE_APP_VERSION and
     * the live program. KEY_MAIN_DATA is dispatched directly by saveData instead.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("LAST_PLAY_CHANNEL_TITLE".equals(key)
                    || SharedPref.UPDATE_APP_VERSION.equals(key)
                    || KEY_MAIN_LIVE_PROGRAM.equals(key)) {
                SharedPreferencesManager.getInstance().dipatchChange(key);
            }
        }
    };

    /**
     * Built as a field initializer during construction on the UI thread, so it is bound to the
     * main looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPGRADE:
                    UpgradeProxy.startUpgrade();
                    ConfService.startUpdateService(AppActivity.this);
                    break;
                case WHAT_WELECOME:
                    requestWelcome();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the detached download view while a welcome image loads, so the loader's target stays
     * reachable; it is cleared when loading completes.
     */
    private ImageView mDownLoadImage;

    /**
     * The dialog appears only while the activity is alive and no index data has ever been stored.
     */
    @SuppressLint("NewApi")
    private void handleError() {
        if (isFinishing()) {
            return;
        }
        // With earlier index data stored, a failure is ignored and the home screen keeps the
        // cached payload.
        String data = Cocos2dxHelper.getSharedPreferences(getApplicationContext()).getString(KEY_MAIN_DATA, "");
        if (!TextUtils.isEmpty(data)) {
            return;
        }
        String text = null;
        boolean connected = ConnectManager.getInstance().isConnected();
        // If ConnectManager reports a connection, the request itself failed and a warning icon is
        // shown; otherwise the Wi-Fi icon is shown.
        if (connected) {
            text = "网络出现异常";
        } else {
            text = "没有连接到网络";
        }
        int icon = connected ? R.drawable.ic_warning : R.drawable.ic_wifi;
        AlertDialog.Builder builder = new com.belvodex.tvbox.dialog.AlertDialog.Builder(this);
        builder.setTitle(text);
        View view = getLayoutInflater().inflate(R.layout.dialog_main_prompt, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        img.setImageResource(icon);
        builder.setView(view);
        // Not cancelable, so the only way out is the button, which finishes the activity.
        builder.setCancelable(false);
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Bodies of 32 characters or fewer are dropped. Otherwise the first 32 characters are stripped
     * and the rest is stored; for example, a 40-character body stores its last 8 characters.
     */
    private void saveData(String data) {
        if (data.length() <= 32) {
            return;
        }
        String cryptData = data.substring(32);
        SharedPreferences sp = Cocos2dxHelper.getSharedPreferences(getApplicationContext());
        String oldData = sp.getString(KEY_MAIN_DATA, "");
        sp.edit().putString(KEY_MAIN_DATA, cryptData).commit();
        // A change is dispatched only on the first save, when nothing was stored; later saves
        // replace the data without a dispatch.
        if (TextUtils.isEmpty(oldData)) {
            SharedPreferencesManager.getInstance().dipatchChange(KEY_MAIN_DATA);
        }
    }

    /**
     * A failure is ignored, and the previously stored welcome data stays as it is.
     */
    private void requestWelcome() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.streambox.example/box/welcome",
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        handleWelcome(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
    }

    /**
     * HttpParser.getData yields the image URI. A download starts when the URI is new or changed,
     * or when its file is gone from the disk cache. Any exception is swallowed.
     */
    private void handleWelcome(String result) {
        try {
            final SharedPreferences sp = Cocos2dxHelper.getSharedPreferences(getApplicationContext());
            String data = HttpParser.getData(result);
            if (TextUtils.isEmpty(data)) {
                return;
            }
            String oldData = sp.getString(KEY_MAIN_WELCOME_DATA, null);
            ImageLoader loader = ImageLoader.getInstance();

            boolean doLoad = false;
            // The condition reduces to "no old value, or a different value". A new URI is saved
            // before its download, so a failed download is retried only if the cache lacks the
            // file on a later call.
            if (TextUtils.isEmpty(oldData) || (!TextUtils.isEmpty(oldData) && !data.equals(oldData))) {
                sp.edit().putString(KEY_MAIN_WELCOME_DATA, data).commit();
                doLoad = true;
            } else {
                File file = loader.getDiskCache().get(data);
                if (file == null || !file.exists()) {
                    doLoad = true;
                }
            }

            if (doLoad) {
                // The view is never laid out, so explicit bounds give it a 20 by 30 size for the
                // loader.
                mDownLoadImage = new ImageView(this);
                mDownLoadImage.setLeft(0);
                mDownLoadImage.setTop(0);
                mDownLoadImage.setRight(20);
                mDownLoadImage.setBottom(30);
                // Only disk caching is enabled, because the cached file is what gets recorded as
                // the welcome path.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
                loader.displayImage(data, mDownLoadImage, options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                            View view,
                            FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                            View view,
                            Bitmap loadedImage) {
                        // The absolute cache path is saved under KEY_MAIN_WELCOME_PATH; if the
                        // cache holds no file, no path is written.
                        File file = ImageLoader.getInstance().getDiskCache()
                                .get(imageUri);
                        if (file != null && file.exists()) {
                            sp.edit().putString(KEY_MAIN_WELCOME_PATH, file.getAbsolutePath()).commit();
                        }
                        mDownLoadImage = null;
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        } catch (Exception e) {
            // ignore
        }
    }


    /**
     * Parses params as semicolon-separated key=value pairs into string extras. An item with an
     * empty key or value, or with more than one '=', is skipped. For example, "id=5;;x=;a=b=c"
     * adds only id=5, since "x=" splits to one part.
     */
    private static void handleIntentParams(Intent intent, String params) {
        if (TextUtils.isEmpty(params))
            return;
        String[] items = params.split(";");
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                String item = items[i];
                if(!TextUtils.isEmpty(item)){
                    String[] value = item.split("=");
                    if (value != null && value.length == 2) {
                        if(!TextUtils.isEmpty(value[0])&&!TextUtils.isEmpty(value[1])){
                            intent.putExtra(value[0], value[1]);
                        }
                    }
                }
            }
        }
    }

    /**
     * The name "live" starts live playback through WebControlManager; any other value must be a
     * fully qualified class name. An unknown class shows a long toast, and other exceptions are
     * swallowed.
     */
    public static void startActivityFromNative(String activityName, String params) {
        Activity context = AppActivity.getContext();
        try {
            if("live".equals(activityName)) {
                WebControlManager.getInstance().startLive(context);
            } else {
                Class<?> cls = Class.forName(activityName);
                Intent intent = new Intent(context, cls);
                AppActivity.handleIntentParams(intent, params);
                context.startActivity(intent);
            }
        } catch (ClassNotFoundException e) {
            // runOnUiThread shows the toast on the UI thread, whichever thread called this method.
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SToast.toastLong("您的版本没有此功能，请下载新版本");
                }
            });
        } catch (Exception e) {
        }
    }


    public static void startPlayActivityFromNative(PlayInfo playInfo) {
        Activity context = AppActivity.getContext();
        try {
            Intent intent = new Intent(context, PlayerActivity.class);
            // putExtra only accepts PlayInfo if it is Parcelable or Serializable; PlayerActivity
            // reads it under the key "playInfo".
            intent.putExtra("playInfo", playInfo);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the main_loop thread. It keeps the shortest prefix whose default-charset bytes
     * exceed 22, and a title of 22 bytes or fewer stays whole. With UTF-8 and 3-byte CJK
     * characters, 7 characters make 21 bytes and the 8th makes 24, so 8 characters are kept.
     */
    public void updateLive() {
        WebControlManager wcm  = WebControlManager.getInstance();
        String value = wcm.getCurrentProgram();
        SharedPreferences sp = Cocos2dxHelper.getSharedPreferences(getApplicationContext());
        if(!TextUtils.isEmpty(value)){
            StringBuilder temp = new StringBuilder();
        for(int i = 0; i < value.length(); ++i) {
            temp.append(value.charAt(i));
            String s = temp.toString();
            if(s.getBytes().length > 22) {
                value = s;
                break;
            }
        }
        }

        // A null title removes the key. A changed value fires mListener, which forwards
        // KEY_MAIN_LIVE_PROGRAM to SharedPreferencesManager.
        sp.edit().putString(KEY_MAIN_LIVE_PROGRAM, value).commit();
    }

    /**
     * Overrides dispatchMessage, so a posted Runnable or a Handler callback is never run. Each
     * WHAT_UPDATE_LIVE refreshes and then posts itself again 60 s later.
     */
    private class WorkHanlder extends Handler {
        public WorkHanlder(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPDATE_LIVE:
                    updateLive();
                    sendEmptyMessageDelayed(WHAT_UPDATE_LIVE, 60000);
                    break;
                default:
                    break;
            }
        }
    }
}
