package com.aliyun.iot.ipcview.beans;

/**
 * The OTA state of a camera's firmware: the running and the offered version, the offered
 * package's module, size, URL and notes, and the upgrade status ("SUCCEEDED" when up to date).
 */
public class Firmware {

    private String currentVersion;
    private String details;
    private String firmwareVersion;
    private String moduleName;
    private String size;
    private String status;
    private String url;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getDetails() {
        return details;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getSize() {
        return size;
    }

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
