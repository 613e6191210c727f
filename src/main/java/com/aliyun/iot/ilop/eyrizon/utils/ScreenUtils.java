/*
 * Static helpers that convert units, read the display size, switch the system bars and
 * orientation, and open a recorded video. Each helper reads from or acts on the Context, Resources
 * or Window passed in, and the class keeps no state of its own.
 */
package com.aliyun.iot.ilop.eyrizon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import java.io.File;

public class ScreenUtils {

    public static int convertDp2Px(Context context, float dp) {
        // applyDimension returns a float, and the cast drops its fraction instead of rounding:
        // 1.5dp at density 1.5 gives 2.25, which returns 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Truncates the same way as convertDp2Px, but the scale also follows the user's font-size
     * setting.
     */
    public static int convertSp2px(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Resource display metrics may leave out the system bars, so this can be smaller than the
     * physical display.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The height of the whole display, system bars included. */
    public static int getScreenRealHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics fills dm with the full physical display size, whatever the bars are
        // doing.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static void hideSystemUI(Window window) {
        // The LAYOUT flags lay the content out as if the bars were absent, so it does not jump
        // when they hide. IMMERSIVE_STICKY lets a swipe reveal the bars for a moment without
        // clearing the hide flags.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showSystemUI(Window window) {
        // Setting only LAYOUT_STABLE clears the hide and fullscreen flags, which brings the bars
        // back.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static boolean isOrientationLandscape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Turns the activity to the other orientation and returns the one requested. */
    public static int toggleScreenOrientation(Context context) {
        // The choice follows the current configuration: landscape requests PORTRAIT and any other
        // orientation requests LANDSCAPE. The context must be an Activity, or the cast below
        // throws.
        int orientation = isOrientationLandscape(context.getResources())
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        ((Activity) context).setRequestedOrientation(orientation);
        return orientation;
    }

    /** Hands a recorded clip to whichever installed app plays video. */
    public static void openVideoWithSystemApp(Context context, String path) {
        // The authority packageName + ".fileprovider" must match a FileProvider declared for the
        // app, and the path must lie under a folder that provider exposes, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/mp4");
        // The read grant lets the player open the content URI, and NEW_TASK allows starting the
        // player from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
