package com.aliyun.alink.business.devicecenter.api.discovery;

/**
 * Stand-in for the vendor device-center SDK's discovery kinds.
 */
public enum DiscoveryType {
    LOCAL_ONLINE_DEVICE
}
