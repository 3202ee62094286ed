/*
 * Keeps one process-wide connectivity helper: init must receive a Context before isConnected,
 * which asks the system ConnectivityManager for a connected active network.
 * dispatchNetWorkStateChange passes a state to native code, only while NativeManager reports
 * creation, and then to each registered listener in registration order.
 */
package com.belvodex.tvbox.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class ConnectManager {
    
    public static final int STATUS_UNAVAILABLE = -1;
    public static final int STATUS_WIFI = 1;
    public static final int STATUS_ETHERNET = 2;
    
    private final static ConnectManager CONNECT_MANAGER = new ConnectManager();
    /**
     * Not synchronized; registering or unregistering from inside onNetStateChange changes the list
     * mid-iteration and throws ConcurrentModificationException. A listener added twice is called
     * twice, and remove drops one copy.
     */
    private ArrayList<INetStatusListener> mListeners = new ArrayList<ConnectManager.INetStatusListener>();
    private Context mContext;
    
    private ConnectManager() {
        
    }
    
    public void init(Context context) {
        mContext = context;
    }
    
    public static ConnectManager getInstance() {
        return CONNECT_MANAGER;
    }
    
    public void dispatchNetWorkStateChange(int state) {
        if (NativeManager.isCreate()) {
            // Native code learns only availability: any code other than STATUS_UNAVAILABLE,
            // unknown ones included, is passed as true.
            natvieDispatchChange(state != STATUS_UNAVAILABLE);
        }
        
        for (INetStatusListener listener : mListeners) {
            listener.onNetStateChange(state);
        }
    }
    
    private native void natvieDispatchChange(boolean isAvailable);
    
    public void registerStatusListener(INetStatusListener listener) {
        mListeners.add(listener);
    }
    
    public void unRegisterStatusListener(INetStatusListener listener) {
        mListeners.remove(listener);
    }
    
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (null != networkInfo) {
            if (networkInfo.isConnected()) {
                return true;
            }
        }
        
        return false;
    }
    
    public interface INetStatusListener {
        public void onNetStateChange(int status);
    }
}
