package com.aliyun.iot.debugcanary;

import android.content.Context;

import com.github.moduth.blockcanary.BlockCanary;
import com.github.moduth.blockcanary.BlockCanaryContext;

/**
 * Hands main-thread block detection on to BlockCanary: init installs it on the context with the
 * given block threshold and starts it.
 */
public class BlockCanaryWrap {

    public static void init(Context context, final int timeoutMs) {
        BlockCanary.install(context, new BlockCanaryContext() {
            @Override
            public int provideBlockThreshold() {
                return timeoutMs;
            }
        }).start();
    }
}
