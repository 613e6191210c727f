package com.aliyun.iot.aep.sdk.framework.config;

/**
 * Stand-in for the vendor IoT SDK's global configuration. Its init config holds the region
 * type; 1 is this build's, with which the start goes straight to the sign-in screen.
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
    }
}
