/*
 * Translucent calls pass straight to the jaeger library; light mode toggles only the
 * light-status-bar flag, keeping other decor flags.
 */
package com.alibaba.ailabs.tg.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * Stand-in for the vendor toolkit's StatusBarUtil (com.alibaba.ailabs.tg.utils.StatusBarUtil):
 * the translucent bar as com.jaeger.library.StatusBarUtil does it, plus dark status-bar icons
 * for light backgrounds.
 */
public class StatusBarUtil {

    public static void setTranslucentForImageView(Activity activity, int statusBarAlpha, View needOffsetView) {
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(activity, statusBarAlpha, needOffsetView);
    }

    public static void setTranslucentForCoordinatorLayout(Activity activity, int statusBarAlpha) {
        com.jaeger.library.StatusBarUtil.setTranslucentForCoordinatorLayout(activity, statusBarAlpha);
    }

    public static void setStatusBarLightMode(Window window, boolean lightMode) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
