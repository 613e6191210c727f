/*
 * Lets the user pick one of three infrared night vision modes for a camera and sends the choice to
 * the device. onCreate reads the device id from the launching intent, then initView wires the
 * three option rows and highlights the one that matches the mode cached in
 * SharedPreferenceManager. A click highlights its row through selectUiChange and sends the
 * matching value through setDayNightMode. On a reply with code 200, SettingsCtrl reads the
 * device's properties again. Row indices and device values follow different orders, so each
 * translation is spelled out where it happens.
 */
package com.aliyun.iot.ipcview.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.aliyun.iotx.linkvisual.IPCManager;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

public class IPCameraSetCameraHwysActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "IPCameraSetCameraHwysActivity";

    private ImageView leftImgView;
    private ImageView rightImgView;

    private TextView authTextView;
    private TextView awayCloseTextView;
    private TextView awayOpenTextView;
    private TextView titleTextView;

    /**
     * Index of the highlighted row, kept by selectUiChange; it uses row order, not the device's
     * DayNightMode values.
     */
    private int openFlag = 0;  // 0: auth; 1: close; 2: open;

    /**
     * Device id from the "iotId" intent extra, set in onCreate; setDayNightMode uses it for both
     * the property write and the refresh.
     */
    private String iotId = "";

    private void initView() {
        titleTextView = (TextView) findViewById(R.id.titleText);
        leftImgView = (ImageView) findViewById(R.id.leftImgview);
        rightImgView = (ImageView) findViewById(R.id.rightImgview);

        leftImgView.setOnClickListener(this);


        titleTextView.setText(R.string.infrared_night_vision_function);

        authTextView = (TextView) findViewById(R.id.authTextView);
        authTextView.setOnClickListener(this);

        awayCloseTextView = (TextView) findViewById(R.id.awayCloseTextView);
        awayCloseTextView.setOnClickListener(this);

        awayOpenTextView = (TextView) findViewById(R.id.awayOpenTextView);
        awayOpenTextView.setOnClickListener(this);

        // Translates the cached device value to a row: 0 selects the close row (1), 1 the open row
        // (2), 2 the auth row (0). Any other value leaves every row in its layout colour and
        // openFlag at 0.
        if (SharedPreferenceManager.getInstance().getDayNightMode() == 0) {
            selectUiChange(1);
        } else  if (SharedPreferenceManager.getInstance().getDayNightMode() == 1) {
            selectUiChange(2);
        } else  if (SharedPreferenceManager.getInstance().getDayNightMode() == 2) {
            selectUiChange(0);
        }
    }

    /**
     * Colours the chosen row with the tab highlight colour and the other two black, and records
     * the row in openFlag. An index outside 0 to 2 changes nothing.
     */
    private void selectUiChange(int index) {
        if (index == 0) {  // auth
            authTextView.setTextColor(getResources().getColor(R.color.text_color_tab_s));
            awayCloseTextView.setTextColor(getResources().getColor(R.color.black));
            awayOpenTextView.setTextColor(getResources().getColor(R.color.black));
            openFlag = 0;
        } else if (index == 1) {  // close
            authTextView.setTextColor(getResources().getColor(R.color.black));
            awayCloseTextView.setTextColor(getResources().getColor(R.color.text_color_tab_s));
            awayOpenTextView.setTextColor(getResources().getColor(R.color.black));
            openFlag = 1;
        } else if (index == 2){  // open
            authTextView.setTextColor(getResources().getColor(R.color.black));
            awayCloseTextView.setTextColor(getResources().getColor(R.color.black));
            awayOpenTextView.setTextColor(getResources().getColor(R.color.text_color_tab_s));
            openFlag = 2;
        }
    }

    /**
     * Writes DayNightMode to the device as a single-entry property map. The callback parses the
     * result text as JSON. Only when the call succeeded, the text is non-empty and it holds code
     * 200 does SettingsCtrl read the device properties back. The callback does not touch the
     * highlighted row, which the click has already set.
     */
    private void setDayNightMode(int DayNightMode) {
        Map<String, Object> map = new HashMap<>();
        map.put("DayNightMode", DayNightMode);

        IPCManager.getInstance().getDevice(iotId).setProperties(map, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, @Nullable Object result) {
                if (isSuccess && null != result) {
                    if (!"".equals(String.valueOf(result))) {
                        JSONObject jsonObj = JSON.parseObject(String.valueOf(result));
                        if (jsonObj.containsKey("code")) {
                            int code = jsonObj.getInteger("code");
                            if (code == 200)
                            SettingsCtrl.getInstance().getProperties(iotId);
                        }

                    }
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.leftImgview:
                // overridePendingTransition(0, 0) right after finish() drops the exit animation.
                finish();
                overridePendingTransition(0, 0);
                break;
            // Each option highlights its row first, then sends its device value: auth sends 2,
            // close 0, open 1, the inverse of the mapping in initView.
            case R.id.authTextView:
                selectUiChange(0);
                setDayNightMode(2);
                break;
            case R.id.awayCloseTextView:
                selectUiChange(1);
                setDayNightMode(0);
                break;
            case R.id.awayOpenTextView:
                selectUiChange(2);
                setDayNightMode(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_ipcamera_set_camera_hwys);

        // Read before initView, because any click after that sends commands for this id.
        iotId = getIntent().getStringExtra("iotId");

        initView();
    }
}
