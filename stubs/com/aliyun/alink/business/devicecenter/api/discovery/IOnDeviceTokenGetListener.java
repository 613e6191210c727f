package com.aliyun.alink.business.devicecenter.api.discovery;

/**
 * Stand-in for the vendor device-center SDK's bind-token listener.
 */
public interface IOnDeviceTokenGetListener {
    void onSuccess(String token);

    void onFail(String reason);
}
