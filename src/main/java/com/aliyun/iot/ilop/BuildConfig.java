package com.aliyun.iot.ilop;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.qichuang.monitor";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 79;
    public static final String VERSION_NAME = "3.0.9";
    public static final String BUILD_COUNTRY = "CHINA";
}
