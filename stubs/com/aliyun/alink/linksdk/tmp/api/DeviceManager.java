package com.aliyun.alink.linksdk.tmp.api;

import standin.iot.IoTStore;

/**
 * Stand-in for the vendor thing-model SDK's device manager: clearing the access-token cache
 * drops the device tokens handed out on the LAN.
 */
public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public void clearAccessTokenCache() {
        IoTStore.get().clearDeviceTokens();
    }
}
