/*
 * Reads the camera and its token from the starting intent, shows the camera's name and at once
 * sends one token-bind request to the IoT cloud. The callback decides the outcome. A 200 code sets
 * result 888 and goes back to MainActivity. A transport failure or any other code goes through
 * bindFailed, which opens the failure screen. Nothing is retried here: each creation of the screen
 * sends a single request.
 */
package com.aliyun.iot.ilop.eyrizon.page.device.adddevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.main.MainActivity;
import com.aliyun.iot.ilop.eyrizon.utils.ToastUtils;
import com.heytap.mcssdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a camera to the signed-in account with the token it handed out (extras "deviceInfo" and
 * "deviceToken"; started for result 888 by WifiQrCodeActivity and AddWifiDeviceActivity). A bound
 * camera returns result 888 and ends on the home tab; a refused bind opens AddDeviceFailActivity.
 */
public class BindDeviceActivity extends BaseActivity {
    private DeviceInfo deviceInfo;
    private String deviceToken;
    private TextView bindStateText;
    /**
     * Lets the anonymous IoTCallback, where "this" would be the callback, build intents and toasts
     * against this activity.
     */
    public Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);
        StatusBarUtil.setTranslucentForCoordinatorLayout(this, 0);
        TextView titleText = findViewById(R.id.titleText);
        titleText.setText(R.string.addDevice);
        findViewById(R.id.leftImgview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both extras must be present. deviceInfo is read as soon as the name is shown below, and
        // its productKey and deviceName go into the request.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        deviceToken = getIntent().getStringExtra("deviceToken");
        TextView bindDevName = findViewById(R.id.bindDevName);
        bindDevName.setText(deviceInfo.deviceName);
        bindStateText = findViewById(R.id.bindStateText);
        // Runs only after bindStateText is found, because a failure callback writes to it.
        bindDevice();
    }

    private void bindDevice() {
        Map<String, Object> map = new HashMap<>();
        map.put("productKey", deviceInfo.productKey);
        map.put("deviceName", deviceInfo.deviceName);
        map.put("token", deviceToken);
        // The token bind is authorised with iotAuth as the signed-in user, so the camera ends up
        // on that user's account.
        IoTRequest request = new IoTRequestBuilder().setPath("/awss/token/user/bind").setApiVersion("1.0.8").setParams(map)
                .setAuthType("iotAuth").build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                LogUtil.e("BindDeviceActivity  bind failed: " + e);
                bindFailed();
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                // Only code 200 counts as bound; any other code, such as a refused or expired
                // token, is logged with the server's message and handled as a failure.
                if (response.getCode() == 200) {
                    ToastUtils.showToast(context, getString(R.string.binding_device_success));
                    // Set before finish, so the screen that started this one for result 888 sees
                    // that the camera is bound.
                    setResult(888);
                    // The adding screens above the home tab close, and its list shows the new camera.
                    startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    finish();
                } else {
                    LogUtil.e("BindDeviceActivity  bind refused: " + response.getLocalizedMsg());
                    bindFailed();
                }
            }
        });
    }

    /**
     * Shared by the network-failure path and the refused-bind path. It sets no result, so the
     * caller never sees 888 from a failed bind.
     */
    private void bindFailed() {
        bindStateText.setText(R.string.device_binding_failed_please_try_again);
        startActivity(new Intent(context, AddDeviceFailActivity.class));
        finish();
    }
}
