package com.aliyun.iot.ilop.eyrizon.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /** A dialog that shows the given view across the bottom of the screen. */
    public static Dialog getBottomDialog(Context context, View content) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /** Zero-pads an hour or minute to two digits: 5 gives "05". */
    public static String getHourAndM(int value) {
        return value < 10 ? "0" + value : "" + value;
    }

    public static String getHourAndM(String value) {
        return value != null && value.length() == 1 ? "0" + value : value;
    }

    /** Seconds of the day to "HH:mm". */
    public static String getStrHourAndM(int seconds) {
        return getHourAndM(seconds / 3600) + ":" + getHourAndM(seconds % 3600 / 60);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isHarmonyOS() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            return "harmony".equals(buildEx.getMethod("getOsBrand").invoke(buildEx));
        } catch (Exception e) {
            return false;
        }
    }

    /** A mainland mobile number: 11 digits starting with 1 and 3 to 9. */
    public static boolean isPhoneNo(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** Creates the folder made of the given names under the app's picture folder. */
    public static File crSDFile(Context context, String... dirs) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        for (String name : dirs) {
            dir = new File(dir, name);
        }
        dir.mkdirs();
        return dir;
    }

    /** Saves the bitmap as a JPEG named by the current time into dir. */
    public static void saveImageToGallery(Context context, String dir, Bitmap bitmap) {
        saveImageToGallery(context, dir, "" + System.currentTimeMillis(), bitmap);
    }

    /** Saves the bitmap as dir/name.jpg and tells the media scanner about it. */
    public static void saveImageToGallery(Context context, String dir, String name, Bitmap bitmap) {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
