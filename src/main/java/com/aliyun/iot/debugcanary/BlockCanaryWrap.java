package com.aliyun.iot.debugcanary;

import android.content.Context;

/**
 * Hands main-thread block detection on to BlockCanary. BlockCanary is not part of this build,
 * so the call says so by throwing; DebugTestHelper catches that and logs it.
 */
public class BlockCanaryWrap {

    public static void init(Context context, int timeoutMs) {
        throw new UnsupportedOperationException("BlockCanary is not part of this build");
    }
}
