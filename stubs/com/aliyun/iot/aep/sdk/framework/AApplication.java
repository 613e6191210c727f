package com.aliyun.iot.aep.sdk.framework;

import android.app.Application;

/**
 * Stand-in for the IoT app framework's base Application (com.aliyun.iot.aep.sdk.framework.AApplication):
 * an Application that keeps the running instance for getInstance().
 */
public class AApplication extends Application {

    private static AApplication instance;

    public static AApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
