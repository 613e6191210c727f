package com.aliyun.iot.aep.sdk.log;

import android.util.Log;

/**
 * Stand-in for the IoT SDK's logger (com.aliyun.iot.aep.sdk.log.ALog): writes to android.util.Log.
 */
public class ALog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
