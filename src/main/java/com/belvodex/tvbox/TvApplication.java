/*
 * Sets up process-wide services at startup: screen-size conversion, the crash handler as default
 * uncaught exception handler, the image loader, analytics, connectivity tracking and an HttpServer
 * reset. The database session is built in a background AsyncTask. getSession blocks callers on
 * mSessionLock until it is ready, and getSystemService also exposes it under "session". The
 * constructor stores the instance statically for getInstance.
 */
package com.belvodex.tvbox;

import android.app.Application;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.evlarix.fqplayer.HttpServer;
import com.belvodex.tvbox.base.ConnectManager;
import com.belvodex.tvbox.common.CrashHandler;
import com.belvodex.tvbox.conf.Conf;
import com.belvodex.tvbox.model.CollectionItem;
import com.belvodex.tvbox.model.HistoryItem;
import com.belvodex.tvbox.model.PlayVideoRadioItem;
import com.belvodex.tvbox.module.poll.model.LBChannelData;
import com.belvodex.tvbox.module.poll.model.LBEpgData;
import com.belvodex.tvbox.provider.SQLiteHelper;
import com.belvodex.tvbox.receiver.NetStatusReceiver;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.tools.UIUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import org.cherry.persistence.Session;
import org.cherry.persistence.cfg.Configuration;
import org.cherry.persistence.log.Log;
import org.cherry.persistence.log.LoggerManager;

public class TvApplication extends Application implements Log {
    public static final String SESSION_SERVICE = "session";
    private static final String DB_FILE_NAME = "fanqietv.db";
    private static final int DATABASE_VERSION = 2;
    /**
     * Set in the constructor, before onCreate, so it is available as soon as the application
     * object exists.
     */
    private static TvApplication minstance = null;
    private static final String TAG = "TvApplication";

    /**
     * Guards the hand-off of mSession from the AsyncTask thread to callers waiting in getSession.
     */
    private Object mSessionLock = new Object();
    private Session mSession;

    public TvApplication() {
        minstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ResolutionConvertUtils.initScreenSize(UIUtils.getRealWindowWidth(this), UIUtils.getRealWindowHeight(this));

        // 初始化崩溃处理类
        CrashHandler crashHandler = CrashHandler.getInstance();
        // Installed before the remaining setup, so exceptions thrown later in onCreate reach it.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        initImageLoader();

        MobclickAgent.setDebugMode(false);
        MobclickAgent.updateOnlineConfig(this);

        // Returns at once; the session becomes available later on the background thread.
        initSession();
        ConnectManager.getInstance().init(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Listens for connectivity broadcasts for the rest of the process lifetime.
        registerReceiver(new NetStatusReceiver(), intentFilter);
        HttpServer.getInstance().reset();
    }

    public synchronized static TvApplication getInstance() {
        return minstance;
    }

    private void initImageLoader() {
        // Disk cache is capped at 500 MB (524288000 bytes) and 50000 files, named by the MD5 of
        // the URI. LIFO loads the latest requests first, at reduced thread priority.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(500 * 1024 * 1024)
                .diskCacheFileCount(50000)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    private void initSession() {
        new AsyncTask<Void, Void, Session>() {

            @Override
            protected Session doInBackground(Void... params) {
                SQLiteHelper sQLiteHelper = new SQLiteHelper(TvApplication.this, DB_FILE_NAME,
                        DATABASE_VERSION);
                // The database is opened on the background thread, keeping disk work off the main
                // thread.
                SQLiteDatabase sQLiteDatabase = sQLiteHelper.getReadableDatabase();
                // 提前初始化
                Conf.getInstance(TvApplication.this);

                LoggerManager loggerManager = LoggerManager.getInstance();
                loggerManager.setDebug(false);
                loggerManager.setLog(TvApplication.this);

                // 配置数据库连接及实体扫描包路径
                Configuration config = new Configuration();
                // The entity classes mapped by the session built below.
                config.addAnnotatedClass(LBChannelData.class);
                config.addAnnotatedClass(LBEpgData.class);
                config.addAnnotatedClass(HistoryItem.class);
                config.addAnnotatedClass(CollectionItem.class);
                config.addAnnotatedClass(PlayVideoRadioItem.class);
                config.setSQLiteDatabase(sQLiteDatabase);
                sQLiteHelper.isCreateOrUpgrade();
                config.getSettings().setAutoUpdateSchema(true);

                // 根据配置 构建session工厂，并获取session
                synchronized (mSessionLock) {
                    mSession = config.buildSessionFactory().openSession();
                    mSessionLock.notifyAll();
                }
                return null;
            }
        }.execute();
    }

    public Session getSession() {
        // Once the session exists, it is returned without taking the lock.
        if (mSession != null) {
            return mSession;
        }

        synchronized (mSessionLock) {
            // Loops so that a wakeup before the session is assigned goes back to waiting.
            while (mSession == null
                    && !Thread.interrupted()) {
                try {
                    mSessionLock.wait();
                } catch (InterruptedException e) {
                    // Do nothing.
                }
            }
        }
        return mSession;
    }

    @Override
    public Object getSystemService(String name) {
        // Callers holding the application context can get the session by name; this may block like
        // getSession.
        if (SESSION_SERVICE.equals(name))
            return getSession();
        return super.getSystemService(name);
    }

    /**
     * Receives persistence log output, which the empty body discards.
     */
    @Override
    public void print(int level, String tag, String msg) {

    }

}
