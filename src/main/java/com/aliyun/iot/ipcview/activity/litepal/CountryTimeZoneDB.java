package com.aliyun.iot.ipcview.activity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * A row of the local time-zone table (filled once from assets/timezone.xls): the code the camera
 * takes as its DeviceTimeZone, and the name shown for it.
 */
public class CountryTimeZoneDB extends LitePalSupport {

    private String timeZoneCode;
    private String timeZoneName;

    public String getTimeZoneCode() {
        return timeZoneCode;
    }

    public String getTimeZoneName() {
        return timeZoneName;
    }

    public void setTimeZoneCode(String timeZoneCode) {
        this.timeZoneCode = timeZoneCode;
    }

    public void setTimeZoneName(String timeZoneName) {
        this.timeZoneName = timeZoneName;
    }
}
