package com.belvodex.tvbox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvodex.tvbox.base.ConnectManager;

/**
 * On each connectivity change, passes the current network state to ConnectManager: ethernet,
 * any other connected network as wifi, or unavailable.
 */
public class NetStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = ConnectManager.STATUS_UNAVAILABLE;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                status = ConnectManager.STATUS_ETHERNET;
            } else {
                status = ConnectManager.STATUS_WIFI;
            }
        }
        ConnectManager.getInstance().dispatchNetWorkStateChange(status);
    }
}
