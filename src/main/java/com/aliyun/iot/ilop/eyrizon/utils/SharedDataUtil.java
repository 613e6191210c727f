/*
 * Thin wrappers over one private SharedPreferences file, fetched anew on every call. Writes use
 * apply, so a read right after sees the new value in memory while the disk write finishes in the
 * background.
 */
package com.aliyun.iot.ilop.eyrizon.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences file. A string that was never stored reads as "".
 */
public class SharedDataUtil {

    private static final String FILE_NAME = "eyrizon_shared_data";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getSharedStringData(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setSharedStringData(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * A boolean that was never stored falls back to the caller's defValue, not to a fixed default.
     */
    public static boolean getSharedBooleanData(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void setSharedBooleanData(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
