package com.aliyun.iot.aep.sdk.framework.config;

/**
 * Stand-in for the vendor IoT SDK's global configuration. Its init config holds the region
 * type that SDKInitHelper sets: 1 (China alone) goes straight to the sign-in screen, any other
 * type to the country choice first.
 */
public class GlobalConfig {
    private static final GlobalConfig INSTANCE = new GlobalConfig();
    private final InitConfig initConfig = new InitConfig();

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public InitConfig getInitConfig() {
        return initConfig;
    }

    public static class InitConfig {
        private int regionType = 1;

        public int getRegionType() {
            return regionType;
        }

        public void setRegionType(int regionType) {
            this.regionType = regionType;
        }
    }
}
