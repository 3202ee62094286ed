/*
 * Process-wide Application that also acts as the persistence library's logger. onCreate installs a
 * crash handler, sets up the image loader and caches system services and screen density. It then
 * records the current network and storage state, registers receivers for later changes, and starts
 * the HTTP server, a StartupTask and PollDataManager, in that order. The session is handed out
 * through getSession or getSystemService("session"). Both block on sessionLock until another
 * thread assigns session and calls notify on sessionLock.
 */
package com.belvodex.tvbox.system;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.evlarix.fqplayer.HttpServer;
import com.belvodex.tvbox.module.poll.PollDataManager;
import com.belvodex.tvbox.task.TaskRunner;
import com.belvodex.tvbox.utils.LogUtils;
import com.belvodex.tvbox.utils.ScreenUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.cherry.persistence.Session;
import org.cherry.persistence.log.PersistenceLogger;

public class Application extends android.app.Application implements PersistenceLogger {
    public static boolean enabled =  true;
    
    /**
     * Assigned in the constructor, so getInstance returns this object even before onCreate runs,
     * and null only before Android constructs it.
     */
    private static Application instance = null;
    
    private InputMethodManager inputMethodManager = null;
    
    private float screenDensity = 0;
    
    private LocationManager locationManager = null;
    
    /**
     * Created during construction, which for an Application happens on the main thread, so
     * postToMainThread runs its Runnables there.
     */
    private Handler handler = new Handler();
    
    /**
     * Read without the lock on getSession's fast path; a waiting thread only sees it once it is
     * assigned and sessionLock is notified.
     */
    Session session;
    
    Object sessionLock = new Object();
    
    public Application() {
        instance = this;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Installed before anything else so that failures in the rest of onCreate also reach
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        
        initImageLoader();
        
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        
        screenDensity = ScreenUtils.getDisplayMetrics(this).density;
        
        initNetworkReceivers();
        
        HttpServer.getInstance().start();
        
        startStartupTask();
        
        PollDataManager.start();

    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    
    public static synchronized Application getInstance() {
        return instance;
    }
    
    public void postToMainThread(Runnable r) {
        handler.post(r);
    }
    
    /**
     * Sets netStatus to 0 for no connection, 1 for Wi-Fi or another network, and 2 for mobile. For
     * example, with no active network, mobile down and Wi-Fi connecting, the result is 1. With an
     * active connected network and mobile up, mobile wins and the result is 2. Any other connected
     * active network, such as Ethernet, also gives 1.
     */
    public void initNetworkReceivers() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            // isConnected implies isConnectedOrConnecting, so each test effectively accepts
            // "connected or connecting".
            if ((mobNetInfo != null) && (mobNetInfo.isConnected() || mobNetInfo.isConnectedOrConnecting()))
                NetStatusReceiver.netStatus = 2;
            else if ((wifiNetInfo != null) && (wifiNetInfo.isConnected() || wifiNetInfo.isConnectedOrConnecting()))
                NetStatusReceiver.netStatus = 1;
            else
                NetStatusReceiver.netStatus = 0;
        }
        else {
            if (!networkInfo.isConnected() && !networkInfo.isConnectedOrConnecting()) {
                NetStatusReceiver.netStatus = 0;
            }
            else {
                if ((mobNetInfo != null) && (mobNetInfo.isConnected() || mobNetInfo.isConnectedOrConnecting())) {
                    NetStatusReceiver.netStatus = 2;
                }
                else {
                    NetStatusReceiver.netStatus = 1;
                }
            }
        }
        // The current mount state is recorded before the receiver is registered, so the flag is
        // correct before the first broadcast arrives.
        ExternalStorageReceiver.mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        NetStatusReceiver mReceiver = new NetStatusReceiver();
        registerReceiver(mReceiver, mFilter);
        
        IntentFilter externalStorageFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        // Media broadcasts carry a file: URI as their data, and a filter that declares a scheme
        // matches only intents whose data has that scheme.
        externalStorageFilter.addDataScheme("file");
        externalStorageFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        externalStorageFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        externalStorageFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        
        ExternalStorageReceiver externalStorageReceiver = new ExternalStorageReceiver();
        registerReceiver(externalStorageReceiver, externalStorageFilter);
    }
    
    private void startStartupTask() {
        new StartupTask(this).execute();
    }
    
    /**
     * Fast path: once session is set it is returned without locking. Otherwise the caller waits on
     * sessionLock. If the thread's interrupt flag is set when the loop checks it, the loop ends
     * and null is returned. An interrupt that arrives during wait() clears the flag and is only
     * logged, so waiting resumes.
     */
    public Session getSession() {
        if ((this.session != null)) {
            return this.session;
        }
        else {
            synchronized (this.sessionLock) {
                while ((this.session == null) && !Thread.interrupted()) {
                    try {
                        this.sessionLock.wait();
                    }
                    catch (InterruptedException e) {
                        LogUtils.e("Application", e);
                    }
                }
            }
        }
        return this.session;
    }
    
    @Override
    public Object getSystemService(String name) {
        // The "session" name is answered by getSession and can block the caller until the session
        // exists; every other name goes to the framework.
        if ("session".equals(name))
            return this.getSession();
        else
            return super.getSystemService(name);
    }
    
    @Override
    public void log(int logLevel, String label, String message) {
        // Maps persistence levels onto this app's logger: INFO becomes a debug entry and every
        // other level becomes an info entry.
        if (Log.INFO == logLevel)
            LogUtils.d("Persistence", message);
        else
            LogUtils.i("Persistence", message);
    }
    
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Queued work in TaskRunner is dropped only at the most severe running-memory level; lower
        // levels are just logged.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            TaskRunner.clear();
        }
        LogUtils.d("Application", " onTrimMemory level : " + level);
    }
    
    // Configures the shared image loader instance.
    private void initImageLoader() {
        // The disk cache is capped at 500 * 1024 * 1024 = 524,288,000 bytes and 50,000 files,
        // named by MD5 of the image key. LIFO order loads the most recently requested image first,
        // which favours what is currently on screen.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPriority(3)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(500 * 1024 * 1024).diskCacheFileCount(50000)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new com.belvodex.tvbox.system.ImageDownloader(this)).build();
        ImageLoader.getInstance().init(config);
    }
}
