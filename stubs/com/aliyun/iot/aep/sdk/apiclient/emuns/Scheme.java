package com.aliyun.iot.aep.sdk.apiclient.emuns;

/**
 * Stand-in for the vendor IoT SDK's request scheme enum (package spelled as the SDK spells it).
 */
public enum Scheme {
    HTTPS
}
