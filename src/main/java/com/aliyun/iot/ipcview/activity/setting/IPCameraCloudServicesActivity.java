/*
 * Settings screen for one device's cloud storage service, driven by the iotId extra. On start it
 * asks LinkVisualAPI for the device-recording switch and sets the toggle from the switchOn field
 * of the response; a user tap on the toggle sends the new state back. onClick routes the back
 * icon, the open button and four rows, and passes iotId to the screens that take it.
 */
package com.aliyun.iot.ipcview.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ipcview.activity.vip.H5Activity;
import com.aliyun.iot.ipcview.activity.vip.IPCameraDownLoadActivity;
import com.aliyun.iot.ipcview.activity.vip.MyOrderListActivity;
import com.aliyun.iot.ipcview.activity.vip.VIPServiceActivity;
import com.aliyun.iot.ipcview.activity.vip.YsAndBzListActivity;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.jaeger.library.StatusBarUtil;

public class IPCameraCloudServicesActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "IpCameraCloudServicesActivity";
    private Context context;

    private TextView titleTextView;
    private ImageView leftImgView;

    private String iotId;
    private ToggleButton updateToggleBtn;
    private Button openBtn;
    private LinearLayout xzLayout, ycsmLayout, wdddLayout, bzzxLayout;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_ipcamera_cloud_services);
        context = this;
        // May be null if the caller omits it. It is forwarded unchanged to both LinkVisualAPI
        // calls and to the child screens.
        iotId = getIntent().getStringExtra("iotId");
        initView();
    }

    @SuppressLint("LongLogTag")
    private void initView() {

        titleTextView = findViewById(R.id.titleText);

        leftImgView = findViewById(R.id.leftImgview);
        leftImgView.setOnClickListener(this);
        titleTextView.setText(R.string.manageMyCloudServices);

        openBtn = findViewById(R.id.openBtn);
        openBtn.setOnClickListener(this);
        updateToggleBtn = findViewById(R.id.updateToggleBtn);

        xzLayout = findViewById(R.id.xzLayout);
        xzLayout.setOnClickListener(this);
        ycsmLayout = findViewById(R.id.ycsmLayout);
        ycsmLayout.setOnClickListener(this);
        wdddLayout = findViewById(R.id.wdddLayout);
        wdddLayout.setOnClickListener(this);
        bzzxLayout = findViewById(R.id.bzzxLayout);
        bzzxLayout.setOnClickListener(this);

        // Asynchronous. Until the response arrives the toggle shows its layout default, and a
        // failure is only logged.
        LinkVisualAPI.getInstance().getSwitchOfDevRecord(iotId, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {

                Log.e(TAG, "getSwitchOfDevRecord " + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Log.e(TAG, "getSwitchOfDevRecord " + ioTResponse.getCode() +"   " + ioTResponse.getLocalizedMsg());

                // Only code 200 with a non-blank data payload changes the toggle. Other codes, or
                // a payload without switchOn, leave it as it was.
                if (ioTResponse.getCode() == 200) {
                    if (ioTResponse.getData() == null || "".equals(ioTResponse.getData().toString().trim()))
                        return;
                    JSONObject status = JSON.parseObject(ioTResponse.getData().toString());
                    if (null != status && status.containsKey("switchOn")) {
                        if (status.getBoolean("switchOn")) {
                            updateToggleBtn.setChecked(true);
                        } else {
                            updateToggleBtn.setChecked(false);
                        }
                    }
                }

            }
        });

        // Registered after the read request is sent. The read's setChecked still fires this
        // listener, so the isPressed check below is what separates taps from that update.
        updateToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A programmatic setChecked does not press the view, so only a real user tap sends
                // the new state to the server.
                if (compoundButton.isPressed()) {
                    // The result is only logged, and the toggle keeps the tapped state whether the
                    // call succeeds or fails.
                    LinkVisualAPI.getInstance().setSwitchOfDevRecord(iotId, b, new IoTCallback() {
                        @Override
                        public void onFailure(IoTRequest request, Exception e) {
                            Log.e(TAG, "setSwitchOfDevRecord " + e.getLocalizedMessage());

                        }

                        @Override
                        public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                            Log.e(TAG, "setSwitchOfDevRecord " + ioTResponse.getCode() +"   " + ioTResponse.getLocalizedMsg());
                        }
                    });
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // One shared Intent serves the branches that pass iotId, and the description row builds
        // its own.
        Intent intent = new Intent();
        int id = v.getId();

        if (id == R.id.leftImgview) {
            finish();
            overridePendingTransition(0, 0);

        } else if (id == R.id.openBtn) {
            intent.setClass(context, VIPServiceActivity.class);
            intent.putExtra("iotId", iotId);
            startActivity(intent);

        } else if (id == R.id.xzLayout) {
            intent.setClass(context, IPCameraDownLoadActivity.class);
            intent.putExtra("iotId", iotId);
            startActivity(intent);

        } else if (id == R.id.ycsmLayout) {
            Intent intent1 = new Intent(context, H5Activity.class);
            // The cloud-storage description page the VIP service screen opens: the base page for
            // "zh", the /en page for every other language.
            intent1.putExtra("url", "zh".equals(getResources().getConfiguration().locale.getLanguage())
                    ? "https://iot.vendor.example/provider/privacy/cloud/storage" : "https://iot.vendor.example/provider/privacy/cloud/storage/en");
            startActivity(intent1);

        } else if (id == R.id.wdddLayout) {
            intent.setClass(context, MyOrderListActivity.class);
            intent.putExtra("iotId", iotId);
            // uiFlag 1 is passed to the order list; its meaning is decided by MyOrderListActivity.
            intent.putExtra("uiFlag", 1);
            startActivity(intent);

        } else if (id == R.id.bzzxLayout) {
            // This row passes only uiFlag 1, with no iotId.
            intent.setClass(context, YsAndBzListActivity.class);
            intent.putExtra("uiFlag", 1);
            startActivity(intent);

        }
    }

}
