package com.belvodex.tvbox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvodex.tvbox.base.ConnectManager;

/**
 * On each connectivity change, passes the current network state to ConnectManager: ethernet,
 * any other connected network as wifi, or unavailable; and to this receiver's own listeners
 * (the older home's screens; the topic screen's tells a mobile network from the others).
 */
public class NetStatusReceiver extends BroadcastReceiver {

    public interface NetListener {
        void onNetworkOff();

        void onNetworkOn();

        void onNetworkWifi();
    }

    /** network: 0 none, 1 connected (PlayerViewUtils.NetConnectStatus ordinals). */
    public interface NetStateListener {
        void getNetState(int network);
    }

    /** Which network the device has joined, or that it has none (ZhuanTiMainActivity). */
    public interface NetConnectionListener {
        void connectionWifi();

        void connection4G();

        void disconnection();
    }

    private NetListener listener;
    private NetStateListener netStateListener;
    private NetConnectionListener connectionListener;

    public void setListener(NetListener listener) {
        this.listener = listener;
    }

    public void setNetStateListener(NetStateListener netStateListener) {
        this.netStateListener = netStateListener;
    }

    public void setConnectionListener(NetConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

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
        if (listener != null) {
            if (status == ConnectManager.STATUS_UNAVAILABLE) {
                listener.onNetworkOff();
            } else {
                listener.onNetworkOn();
                if (status == ConnectManager.STATUS_WIFI) {
                    listener.onNetworkWifi();
                }
            }
        }
        if (netStateListener != null) {
            netStateListener.getNetState(status == ConnectManager.STATUS_UNAVAILABLE ? 0 : 1);
        }
        if (connectionListener != null) {
            if (status == ConnectManager.STATUS_UNAVAILABLE) {
                connectionListener.disconnection();
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                connectionListener.connection4G();
            } else {
                connectionListener.connectionWifi();
            }
        }
    }
}
