/*
 * Static holder for the signed-in user and cached screen metrics. The user bean is kept in memory
 * and mirrored as JSON in shared preferences, so getCurrentMonitorUserBean can restore it after a
 * restart. Both pixel getters measure width, height and dpi together from the given activity on
 * first use, then serve the cached values.
 */
package com.aliyun.iot.ilop.eyrizon.manager;

import android.app.Activity;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.eyrizon.page.bean.AppUser;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.google.gson.Gson;

public class UserManager {
    private static AppUser mineUserInfoBean;
    public static int localheightPixels;

    public static int localwidthPixels;

    public static int localDpi;
    /**
     * Computed during class initialisation, so the application instance must exist before
     * UserManager is first touched. The trailing "/" lets callers append file names directly.
     */
    public static String SDK_FILE_PATH = AApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/";

    public static AppUser getCurrentMonitorUserBean() {
        if (mineUserInfoBean == null) {
            String sharedStringData = SharedDataUtil.getSharedStringData(AApplication.getInstance(), "mineUserInfoBean");
            // When nothing was stored, Gson returns null here, so the field stays null and the
            // load is retried on the next call.
            mineUserInfoBean = new Gson().fromJson(sharedStringData, AppUser.class);
        }
        return mineUserInfoBean;
    }

    public static void setCurrentMonitorUserBean(AppUser appUser) {
        UserManager.mineUserInfoBean = appUser;
        SharedDataUtil.setSharedStringData(AApplication.getInstance(), "mineUserInfoBean", new Gson().toJson(appUser));
    }

    public static int getLocalheightPixels(Activity activity) {
        // A width of 0 marks the metrics as unmeasured for both getters, so whichever runs first
        // fills all three fields at once.
        if (localwidthPixels == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            localwidthPixels = dm.widthPixels;
            localheightPixels = dm.heightPixels;
            localDpi = activity.getResources().getDisplayMetrics().densityDpi;

        }
        return localheightPixels;
    }

    public static int getLocalwidthPixels(Activity activity) {
        if (localwidthPixels == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            localwidthPixels = dm.widthPixels;
            localheightPixels = dm.heightPixels;
            localDpi = activity.getResources().getDisplayMetrics().densityDpi;
        }
        return localwidthPixels;
    }


}
