package com.aliyun.iot.aep.sdk.apiclient;

/**
 * Stand-in for the vendor IoT SDK's client factory.
 */
public class IoTAPIClientFactory {
    public IoTAPIClient getClient() {
        return new IoTAPIClient();
    }
}
