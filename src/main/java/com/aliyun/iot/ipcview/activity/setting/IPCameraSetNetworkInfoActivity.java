/*
 * Shows the camera's network details once per creation. onCreate reads the iotId extra, sets up
 * the title bar and asks the device for its properties. The callback parses the result as JSON and
 * hands the data object to showValue for the Wi-Fi name, IP address, MAC address and signal rows.
 */
package com.aliyun.iot.ipcview.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iotx.linkvisual.IPCManager;
import com.jaeger.library.StatusBarUtil;

/**
 * Shows the network the camera (extra "iotId") is on, as its properties tell: Wi-Fi name, IP and
 * MAC address, signal strength.
 */
public class IPCameraSetNetworkInfoActivity extends BaseActivity {

    private String iotId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_ipcamera_network_info);
        iotId = getIntent().getStringExtra("iotId");
        ((TextView) findViewById(R.id.titleText)).setText(R.string.network_info_title);
        findViewById(R.id.rightImgview).setVisibility(View.GONE);
        findViewById(R.id.leftImgview).setOnClickListener(v -> finish());
        // The callback returns without touching any view on failure, on a null result, on a code
        // other than 200, or once the activity is finishing, so in those cases the rows keep the
        // text from the layout.
        IPCManager.getInstance().getDevice(iotId).getProperties((isSuccess, result) -> {
            JSONObject answer = result == null ? null : JSON.parseObject(String.valueOf(result));
            if (!isSuccess || answer == null || answer.getIntValue("code") != 200 || isFinishing()) {
                return;
            }
            JSONObject data = answer.getJSONObject("data");
            showValue(R.id.wifiNameTextView, data, "WifiName");
            showValue(R.id.ipTextView, data, "IpAddress");
            showValue(R.id.macTextView, data, "MacAddress");
            showValue(R.id.signalTextView, data, "WifiSignal");
        });
    }

    /**
     * Each property in data is an object with a value field; a property missing from data shows as
     * empty text.
     */
    private void showValue(int viewId, JSONObject data, String property) {
        JSONObject item = data.getJSONObject(property);
        ((TextView) findViewById(viewId)).setText(item == null ? "" : item.getString("value"));
    }
}
