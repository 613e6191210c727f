package com.aliyun.iot.ilop.eyrizon.page.device.bean;

/**
 * An item of the add-device list (a device found on the LAN or a supported kind). The view
 * holders of that list are typed with it and read no member of it.
 */
public class FoundDevice {
}
