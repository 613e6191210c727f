package com.aliyun.iot.aep.sdk.credential.data;

/**
 * Stand-in for the vendor IoT SDK's sign-in credential. Create times are epoch milliseconds,
 * expire times are durations in milliseconds.
 */
public class IoTCredentialData {
    public String identity;
    public String iotToken;
    public String refreshToken;
    public long iotTokenCreateTime;
    public long iotTokenExpireTime;
    public long refreshTokenCreateTime;
    public long refreshTokenExpireTime;
}
