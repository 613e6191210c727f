package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import standin.iot.IoTStore;

/**
 * Stand-in for the vendor IoT SDK's cloud API client: the in-process cloud
 * ({@link IoTStore}) answers the request's path.
 */
public class IoTAPIClient {
    public void send(IoTRequest request, IoTCallback callback) {
        IoTStore.get().send(request, callback);
    }
}
