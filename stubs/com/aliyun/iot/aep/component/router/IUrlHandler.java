package com.aliyun.iot.aep.component.router;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the vendor IoT SDK's router URL handler.
 */
public interface IUrlHandler {
    void onUrlHandle(Context context, String url, Bundle bundle, boolean startActForResult, int reqCode);
}
