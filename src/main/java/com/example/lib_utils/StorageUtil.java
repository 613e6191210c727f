package com.example.lib_utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps diagnostic logs in the app's own files, one file per day under files/crash/.
 */
public class StorageUtil {

    /** Appends the text, with the time, to files/crash/crash-yyyyMMdd.log; a failed write is logged. */
    public static void saveCrashInfo2File(Context context, String info) {
        File dir = new File(context.getFilesDir(), "crash");
        dir.mkdirs();
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now);
        try (FileWriter writer = new FileWriter(new File(dir, "crash-" + day + ".log"), true)) {
            writer.write(time + " " + info + "\n");
        } catch (IOException e) {
            Log.e("StorageUtil", "cannot save log: " + e);
        }
    }
}
