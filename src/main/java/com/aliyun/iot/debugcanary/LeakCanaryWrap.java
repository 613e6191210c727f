package com.aliyun.iot.debugcanary;

import android.app.Application;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

/**
 * Hands leak watching on to LeakCanary: init installs it on the application and keeps its
 * RefWatcher, refWatch hands the object to that watcher.
 */
public class LeakCanaryWrap {

    private static RefWatcher refWatcher;

    public static void init(Application application) {
        refWatcher = LeakCanary.install(application);
    }

    public static void refWatch(Object watchedReference) {
        refWatcher.watch(watchedReference);
    }
}
