package com.aliyun.iot.aep.sdk.threadpool;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the IoT SDK's thread pool (com.aliyun.iot.aep.sdk.threadpool.ThreadPool): only its
 * MainThreadHandler, which runs tasks on the main looper.
 */
public class ThreadPool {

    public static class MainThreadHandler {

        private static final MainThreadHandler INSTANCE = new MainThreadHandler();

        public static MainThreadHandler getInstance() {
            return INSTANCE;
        }

        public void post(Runnable task) {
            new Handler(Looper.getMainLooper()).post(task);
        }

        public void post(Runnable task, long delayMillis) {
            new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
        }
    }
}
