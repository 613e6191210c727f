package com.aliyun.iot.aep.sdk.login;

/**
 * Stand-in for the vendor IoT SDK's sign-in callback.
 */
public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String message);
}
