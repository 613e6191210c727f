package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

/**
 * Stand-in for the vendor IoT SDK's credential error: 0 = not signed in, 3 = refresh token expired.
 */
public class IoTCredentialManageError {
    public int errorCode;
    public String detail;

    public IoTCredentialManageError(int errorCode, String detail) {
        this.errorCode = errorCode;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "IoTCredentialManageError{errorCode=" + errorCode + ", detail='" + detail + "'}";
    }
}
