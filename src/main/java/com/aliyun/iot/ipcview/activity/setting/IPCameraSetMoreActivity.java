/*
 * Shows the more-settings menu for one device, whose iotId arrives as an intent extra and is
 * passed on to each sub-screen it opens. The firmware, network and time-zone rows start the
 * firmware upgrade, network info and time-zone screens. A text view shows the stored camera
 * version. Each onResume looks up the stored device time-zone code in the local LitePal table and
 * shows the name of the first match.
 */
package com.aliyun.iot.ipcview.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.utils.StringUtils;
import com.aliyun.iot.ipcview.activity.litepal.CountryTimeZoneDB;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.jaeger.library.StatusBarUtil;

import java.util.List;

import org.litepal.LitePal;

public class IPCameraSetMoreActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "IPCameraSetMoreActivity";
    private ImageView leftImgView;
    private ImageView rightImgView;
    private TextView titleTextView;
    private LinearLayout wlLayout;
    private LinearLayout setTimeLayout;
    private LinearLayout firmware;
    private TextView cjVerTextView;
    private TextView timeTextView;
    private String iotId = "";

    private Context context;

    /**
     * A null intent, or a null or empty iotId, calls finish. onCreate still goes on to initView,
     * because finish does not stop the current method.
     */
    private void initBundle() {
        Intent intent = getIntent();
        if (intent != null) {
            iotId = intent.getStringExtra("iotId");
            ALog.w(TAG, "iotId:" + iotId);
            if (StringUtils.isNullOrEmpty(iotId)) {
                finish();
            }
        } else {
            finish();
        }
    }

    private void initView() {
        titleTextView = (TextView) findViewById(R.id.titleText);
        leftImgView = (ImageView) findViewById(R.id.leftImgview);
        rightImgView = (ImageView) findViewById(R.id.rightImgview);
        leftImgView.setOnClickListener(this);
        titleTextView.setText(R.string.more_settings);
        firmware = (LinearLayout) findViewById(R.id.firmware);
        firmware.setOnClickListener(this);

        cjVerTextView = (TextView) findViewById(R.id.cjVerTextView);
        wlLayout = (LinearLayout) findViewById(R.id.wlLayout);
        setTimeLayout = (LinearLayout) findViewById(R.id.setTimeLayout);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        wlLayout.setOnClickListener(this);
        setTimeLayout.setOnClickListener(this);

        // The version is read once here, so unlike the time zone it is not refreshed when the user
        // returns to this screen.
        cjVerTextView.setText(SharedPreferenceManager.getInstance().getIpcVersion());
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click and used only by the three navigation cases, each of which
        // carries the same iotId.
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.leftImgview:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.firmware:
                it.setClass(IPCameraSetMoreActivity.this, IPCameraSetFirmwareUpgradationActivity.class);
                it.putExtra("iotId", iotId);
                startActivity(it);
                break;
            case R.id.wlLayout:
                it.setClass(IPCameraSetMoreActivity.this, IPCameraSetNetworkInfoActivity.class);
                it.putExtra("iotId", iotId);
                startActivity(it);
                break;
            case R.id.setTimeLayout:
                it.setClass(IPCameraSetMoreActivity.this, TimeZoneSetActivity.class);
                it.putExtra("iotId", iotId);
                startActivity(it);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_ipcamera_more_settings);
        context = this;
        initBundle();
        initView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Concatenation turns the stored code into a string for the query. If no row matches, the
        // label keeps whatever text it already had.
        List<CountryTimeZoneDB> timeZoneList = LitePal.where("timeZoneCode = ?", "" + SharedPreferenceManager.getInstance().getDeviceTimeZone()).find(CountryTimeZoneDB.class);
        if (timeZoneList != null && timeZoneList.size() > 0) {
            timeTextView.setText(timeZoneList.get(0).getTimeZoneName());
        }

    }
}
