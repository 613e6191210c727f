package com.aliyun.iot.aep.sdk.apiclient.callback;

import java.util.UUID;

/**
 * Stand-in for the vendor IoT SDK's cloud API response: a code (200 = success), the data
 * (fastjson or org.json objects, as the callers read them) and a message.
 */
public class IoTResponse {
    private final String id = UUID.randomUUID().toString();
    private final int code;
    private final Object data;
    private final String message;

    public IoTResponse(int code, Object data, String message) {
        this.code = code;
        this.data = data;
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getLocalizedMsg() {
        return message;
    }
}
