package com.http.utils;

import android.util.Log;

/**
 * Stand-in for an HTTP library's logger (com.http.utils.LogUtils): writes to android.util.Log.
 */
public class LogUtils {

    private static final String TAG = "http";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
