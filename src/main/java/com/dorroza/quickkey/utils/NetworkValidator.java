package com.dorroza.quickkey.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks for a network connection through the ConnectivityManager (needs ACCESS_NETWORK_STATE).
 */
public class NetworkValidator {

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean verifiesConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
