package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

import java.util.UUID;

/**
 * Stand-in for the vendor IoT SDK's credential manager. The credential is made at sign-in
 * (LoginBusiness.authCodeLogin) and kept in SharedPreferences, so it survives a restart of the
 * app. A refresh issues a new IoT token while the refresh token is valid.
 */
public class IoTCredentialManageImpl implements IoTCredentialManage {
    static final long IOT_TOKEN_LIFE_MS = 72L * 3600 * 1000;
    static final long REFRESH_TOKEN_LIFE_MS = 30L * 24 * 3600 * 1000;
    private static final String PREFS = "iot_credential";

    private final Context context;

    private IoTCredentialManageImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    public static IoTCredentialManage getInstance(Context context) {
        return context == null ? null : new IoTCredentialManageImpl(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public IoTCredentialData getIoTCredential() {
        SharedPreferences p = prefs();
        if (!p.contains("identity")) {
            return null;
        }
        IoTCredentialData data = new IoTCredentialData();
        data.identity = p.getString("identity", null);
        data.iotToken = p.getString("iotToken", null);
        data.refreshToken = p.getString("refreshToken", null);
        data.iotTokenCreateTime = p.getLong("iotTokenCreateTime", 0);
        data.iotTokenExpireTime = p.getLong("iotTokenExpireTime", 0);
        data.refreshTokenCreateTime = p.getLong("refreshTokenCreateTime", 0);
        data.refreshTokenExpireTime = p.getLong("refreshTokenExpireTime", 0);
        return data;
    }

    /** Signed in: a credential whose refresh token has not expired. */
    public boolean isValid() {
        IoTCredentialData data = getIoTCredential();
        return data != null && System.currentTimeMillis() < data.refreshTokenCreateTime + data.refreshTokenExpireTime;
    }

    /** Makes and keeps the credential of a sign-in with the given identity. */
    public IoTCredentialData create(String identity) {
        long now = System.currentTimeMillis();
        prefs().edit()
                .putString("identity", identity)
                .putString("refreshToken", UUID.randomUUID().toString())
                .putLong("refreshTokenCreateTime", now)
                .putLong("refreshTokenExpireTime", REFRESH_TOKEN_LIFE_MS)
                .commit();
        return renewIoTToken(now);
    }

    private IoTCredentialData renewIoTToken(long now) {
        prefs().edit()
                .putString("iotToken", UUID.randomUUID().toString())
                .putLong("iotTokenCreateTime", now)
                .putLong("iotTokenExpireTime", IOT_TOKEN_LIFE_MS)
                .commit();
        return getIoTCredential();
    }

    /** Drops the credential (signed out). */
    public void clear() {
        prefs().edit().clear().commit();
    }

    @Override
    public void asyncRefreshIoTCredential(final IoTCredentialListener listener) {
        final IoTCredentialData data = getIoTCredential();
        final boolean valid = isValid();
        // A refresh here only writes a new random IoT token to SharedPreferences, synchronously
        // and before the post; it asks no server, whereas the vendor SDK renews the IoT token
        // through its cloud.
        final IoTCredentialData renewed = valid ? renewIoTToken(System.currentTimeMillis()) : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) {
                listener.onRefreshIoTCredentialSuccess(renewed);
            } else if (data == null) {
                listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError(0, "not signed in"));
            } else {
                listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError(3, "refresh token expired"));
            }
        });
    }
}
