package com.aliyun.iot.aep.sdk.login;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;

import standin.iot.IoTStore;

/**
 * Stand-in for the vendor IoT SDK's sign-in service: an auth code from the app's own account
 * server signs in (any non-empty code) to the account of the IoT cloud stand-in
 * ({@link IoTStore}) and makes the credential kept by {@link IoTCredentialManageImpl}.
 */
public class LoginBusiness {
    public static final int ERROR_AUTH_CODE_EMPTY = 10001;

    private static IoTCredentialManageImpl credentials() {
        return (IoTCredentialManageImpl) IoTCredentialManageImpl.getInstance(IoTStore.application());
    }

    public static void authCodeLogin(String authCode, final ILoginCallback callback) {
        final boolean ok = authCode != null && !authCode.trim().isEmpty();
        if (ok) {
            credentials().create(IoTStore.get().accountIdentity());
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                callback.onLoginSuccess();
            } else {
                callback.onLoginFailed(ERROR_AUTH_CODE_EMPTY, "auth code is empty");
            }
        });
    }

    public static boolean isLogin() {
        return credentials().isValid();
    }
}
