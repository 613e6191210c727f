/*
 * Network states the receiver reports: none, mobile data or Wi-Fi.
 */
package com.aliyun.iot.ilop.eyrizon.utils;

public enum NetworkStateEnum {

        NONE,
        MOBILE,
        WIFI,
    ;

    private NetworkStateEnum() {

    }

}
