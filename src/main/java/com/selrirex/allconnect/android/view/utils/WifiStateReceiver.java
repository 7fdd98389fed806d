package com.selrirex.allconnect.android.view.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener when the Wi-Fi connection comes back or goes away. The sticky broadcast
 * delivered at registration only reports the current state, so it is not passed on.
 */
public class WifiStateReceiver extends BroadcastReceiver {

    public interface WifiStateListener {
        void onConnectivityRestored();

        void onConnectivityLost();

        void onWifiSettingsClosed();
    }

    private final WifiStateListener listener;

    public WifiStateReceiver(WifiStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast() || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            listener.onConnectivityRestored();
        } else {
            listener.onConnectivityLost();
        }
    }
}
