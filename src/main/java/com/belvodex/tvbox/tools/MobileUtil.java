package com.belvodex.tvbox.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belvodex.tvbox.TvApplication;
import com.belvodex.tvbox.common.SpConfig;

/**
 * Facts about the device and this app. Every method returns a value (never throws): what can't be
 * read gives "" (or 0).
 */
public class MobileUtil {

    /** Root of the shared external storage, ending in "/". */
    public static String getSdCardPath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path.endsWith("/") ? path : path + "/";
    }

    public static boolean isSDCardExists() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /** The device model. */
    public static String getProductType() {
        return Build.MODEL;
    }

    /** The chip (hardware) name the kernel reports. */
    public static String getCpuName() {
        return Build.HARDWARE;
    }

    /** Model and chip, e.g. "MiBOX3_amlogic"; matched against the lines of the "cpu" config file. */
    public static String getModelAndCPU() {
        return getProductType() + "_" + getCpuName();
    }

    public static String getSystemSdk() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * The device id, read once and kept in SpConfig; "" when the device has none or the app may
     * not read it.
     */
    public static String getImei() {
        String imei = SpConfig.getIMEI();
        if (TextUtils.isEmpty(imei)) {
            try {
                TelephonyManager tm = (TelephonyManager) TvApplication.getInstance()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            } catch (Exception e) {
                imei = null;
            }
            if (TextUtils.isEmpty(imei)) {
                return "";
            }
            SpConfig.setIMEI(imei);
        }
        return imei;
    }

    /** This install's id (a UUID made once and kept), sent as "mid". */
    public static String getToken() {
        return SpConfig.getUUID();
    }

    public static String getVersionName() {
        PackageInfo pi = getPackageInfo();
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    public static String getStringVersionCode() {
        PackageInfo pi = getPackageInfo();
        return pi == null ? "" : String.valueOf(pi.versionCode);
    }

    /** Bytes this app has received since boot, in KB (0 when the system doesn't count them). */
    public static long getUidRxBytes() {
        long bytes = TrafficStats.getUidRxBytes(Process.myUid());
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes / 1024;
    }

    private static PackageInfo getPackageInfo() {
        try {
            Context context = TvApplication.getInstance();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
