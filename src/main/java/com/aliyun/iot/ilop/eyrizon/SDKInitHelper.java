package com.aliyun.iot.ilop.eyrizon;

import android.app.Application;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.ilop.BuildConfig;

/**
 * Sets up the IoT SDKs before the start screen goes on. The build's country decides the region
 * type: a China build serves China alone (type 1, straight to log-in, with China as the country),
 * any other build lets the user choose the country or region first.
 */
public class SDKInitHelper {

    public static void init(Application application) {
        boolean china = "CHINA".equals(BuildConfig.BUILD_COUNTRY);
        GlobalConfig.getInstance().getInitConfig().setRegionType(china ? 1 : 0);
        if (china && IoTSmart.getCountry() == null) {
            for (IoTSmart.Country country : IoTSmart.getCountryList()) {
                if ("86".equals(country.code)) {
                    IoTSmart.setCountry(country, null);
                }
            }
        }
    }
}
