package com.heytap.mcssdk.utils;

import android.util.Log;

/**
 * Stand-in for the push SDK's logger (com.heytap.mcssdk.utils.LogUtil): writes to
 * android.util.Log under one tag.
 */
public class LogUtil {

    private static final String TAG = "mcssdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
