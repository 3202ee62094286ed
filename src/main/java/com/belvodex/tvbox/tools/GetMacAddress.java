/*
 * Looks up MAC addresses either by reading the address file of the first eth* or wlan* entry
 * listed under /sys/class/net, or from WifiManager's current connection info. The file-based
 * lookups share loadFileAsString and return lower case, or null when no entry matches or any step
 * throws.
 */
package com.belvodex.tvbox.tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

@SuppressWarnings("unused")
public class GetMacAddress {

    public static String getEth0MacByFile() {
        try {
            File fileBaseTmp = new File("/sys/class/net");
            if (fileBaseTmp.exists()) {
                File[] mFileLists = fileBaseTmp.listFiles();
                for (int i = 0; i < mFileLists.length; i++) {
                    String mFileName = mFileLists[i].getName();
                    if (mFileName.toLowerCase().startsWith("eth")) {

                        // Keeps the first 17 characters, the length of an address such as
                        // aa:bb:cc:dd:ee:ff, which drops anything after it such as a line ending.
                        String mac = loadFileAsString("/sys/class/net/" + mFileName + "/address").toUpperCase()
                                .substring(0, 17);

                        if (!TextUtils.isEmpty(mac))
                            return mac.toLowerCase();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getWifiMacByFile() {
        try {
            File fileBaseTmp = new File("/sys/class/net");
            if (fileBaseTmp.exists()) {
                File[] mFileLists = fileBaseTmp.listFiles();
                for (int i = 0; i < mFileLists.length; i++) {
                    String mFileName = mFileLists[i].getName();
                    if (mFileName.toLowerCase().startsWith("wlan")) {

                        String mac = loadFileAsString("/sys/class/net/" + mFileName + "/address").toUpperCase()
                                .substring(0, 17);

                        if (!TextUtils.isEmpty(mac))
                            return mac.toLowerCase();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getWifiMac(Context mContext) {
        String str_macAddress = null;

        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();
        // getConnectionInfo may give null, and then so does this method. A non-null address is
        // lower-cased to match the file-based results.
        if (null != info)
            str_macAddress = info.getMacAddress();
        if (str_macAddress != null)
            str_macAddress = str_macAddress.toLowerCase();

        return str_macAddress;
    }

    /**
     * Reads the whole file in 1024-char chunks. An IOException from opening or reading goes to the
     * caller, and the two file lookups above catch it.
     */
    public static String loadFileAsString(String filePath) throws IOException {
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

}
