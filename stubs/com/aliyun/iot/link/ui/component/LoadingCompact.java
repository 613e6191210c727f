package com.aliyun.iot.link.ui.component;

import android.app.Activity;

/**
 * Stand-in for the vendor UI kit's loading overlay (com.aliyun.iot.link.ui.component.LoadingCompact).
 * The app only ever dismisses it and never shows it (its own LoadCallBack shows the loading
 * dialog), so there is no overlay to take down.
 */
public class LoadingCompact {

    public static void dismissLoading(Activity activity) {
    }
}
