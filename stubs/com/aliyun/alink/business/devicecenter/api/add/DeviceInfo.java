package com.aliyun.alink.business.devicecenter.api.add;

import java.io.Serializable;

/**
 * Stand-in for the vendor device-center SDK's description of a device found for adding.
 */
public class DeviceInfo implements Serializable {
    public String iotId;
    public String productKey;
    public String deviceName;
    public String devType;

    @Override
    public String toString() {
        return "DeviceInfo{iotId='" + iotId + "', productKey='" + productKey + "', deviceName='" + deviceName
                + "', devType='" + devType + "'}";
    }
}
