/*
 * Reports the device's connectivity as one of three states, read from the active network on every
 * call with nothing cached. hasInternet counts any state but NONE as online.
 */
package com.aliyun.iot.ilop.eyrizon.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static NetworkStateEnum getCurrentNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkStateEnum.NONE;
        }
        // Any connected network type other than Wi-Fi falls into MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkStateEnum.WIFI : NetworkStateEnum.MOBILE;
    }

    public static boolean hasInternet(Context context) {
        return getCurrentNetworkState(context) != NetworkStateEnum.NONE;
    }
}
