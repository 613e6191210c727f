package com.aliyun.alink.linksdk.tools;

import android.util.Log;

/**
 * Stand-in for the link SDK's logger (com.aliyun.alink.linksdk.tools.ALog): writes to android.util.Log.
 */
public class ALog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
