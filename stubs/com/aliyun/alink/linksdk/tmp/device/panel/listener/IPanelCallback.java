package com.aliyun.alink.linksdk.tmp.device.panel.listener;

/**
 * Stand-in for the vendor thing-model SDK's device panel callback. The result is JSON text
 * such as {"code":200,"data":{...}}; the stand-ins call it on the main looper.
 */
public interface IPanelCallback {
    void onComplete(boolean isSuccess, Object result);
}
