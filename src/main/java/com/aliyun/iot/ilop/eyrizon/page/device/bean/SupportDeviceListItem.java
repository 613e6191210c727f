package com.aliyun.iot.ilop.eyrizon.page.device.bean;

/**
 * A kind of device the app can add: its name, picture and product key, as the IoT cloud lists
 * them for the app (getByAppKey: name, image, productKey).
 */
public class SupportDeviceListItem {

    public String deviceName;
    public String image;
    public String productKey;

    public String getDeviceName() {
        return deviceName;
    }

    public String getImage() {
        return image;
    }

    public String getProductKey() {
        return productKey;
    }
}
