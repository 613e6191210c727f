package com.aliyun.iot.debugcanary;

import android.app.Application;

/**
 * Hands leak watching on to LeakCanary. LeakCanary is not part of this build, so each call
 * says so by throwing; DebugTestHelper catches that and logs it.
 */
public class LeakCanaryWrap {

    public static void init(Application application) {
        throw new UnsupportedOperationException("LeakCanary is not part of this build");
    }

    public static void refWatch(Object watchedReference) {
        throw new UnsupportedOperationException("LeakCanary is not part of this build");
    }
}
