package com.alibaba.sdk.android.tbrest.utils;

import android.util.Log;

/**
 * Stand-in for the analytics SDK's logger (com.alibaba.sdk.android.tbrest.utils.LogUtil):
 * writes to android.util.Log under one tag.
 */
public class LogUtil {

    private static final String TAG = "tbrest";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
