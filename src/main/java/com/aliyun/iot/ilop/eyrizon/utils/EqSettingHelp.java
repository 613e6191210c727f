package com.aliyun.iot.ilop.eyrizon.utils;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iotx.linkvisual.IPCManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Device requests shared by the settings screens: unbind a camera from the account, reboot it.
 */
public class EqSettingHelp {

    /**
     * Unbinds the camera from the signed-in account; code 200 in the response means done.
     */
    public static void requestUnbind(String iotId, IoTCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("iotId", iotId);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/unbindAccountAndDev")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params).build();
        new IoTAPIClientFactory().getClient().send(request, callback);
    }

    /**
     * Asks the camera to restart by setting its Reboot property; the result is the device's JSON
     * answer with its code.
     */
    public static void requestReboot(String iotId, IPanelCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Reboot", 1);
        IPCManager.getInstance().getDevice(iotId).setProperties(params, callback);
    }
}
