package com.aliyun.iot.aep.sdk.framework.bundle;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the vendor IoT SDK's plug-in bundle manager. This app ships no plug-in bundles,
 * so the page configuration it hands over lists no pages.
 */
public class BundleManager {
    public interface PageConfigureCallback {
        void onPageConfigure(Context context, PageConfigure pageConfigure);
    }

    public static void init(Application application, PageConfigureCallback callback) {
        PageConfigure configure = new PageConfigure();
        configure.navigationConfigures = new ArrayList<>();
        callback.onPageConfigure(application, configure);
    }
}
