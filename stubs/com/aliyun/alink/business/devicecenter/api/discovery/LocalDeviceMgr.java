package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.util.EnumSet;
import java.util.List;

import standin.iot.IoTStore;

/**
 * Stand-in for the vendor device-center SDK's LAN discovery: the cameras on the LAN are those
 * of the IoT cloud stand-in's seed ({@link IoTStore}) not bound to the account; a bind token
 * is handed out for a camera found there.
 */
public class LocalDeviceMgr {
    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    public void startDiscovery(Context context, EnumSet<DiscoveryType> types, Object params,
                               final IDeviceDiscoveryListener listener) {
        if (!types.contains(DiscoveryType.LOCAL_ONLINE_DEVICE)) {
            return;
        }
        final List<DeviceInfo> found = IoTStore.get().lanCameras();
        handler.post(() -> listener.onDeviceFound(DiscoveryType.LOCAL_ONLINE_DEVICE, found));
    }

    public void stopDiscovery() {
        handler.removeCallbacksAndMessages(null);
    }

    public void getDeviceToken(Context context, String productKey, String deviceName, long timeoutMs, long intervalMs,
                               final IOnDeviceTokenGetListener listener) {
        final String token = IoTStore.get().lanDeviceToken(productKey, deviceName);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token != null) {
                listener.onSuccess(token);
            } else {
                listener.onFail("no camera " + productKey + "/" + deviceName + " on the LAN");
            }
        });
    }
}
