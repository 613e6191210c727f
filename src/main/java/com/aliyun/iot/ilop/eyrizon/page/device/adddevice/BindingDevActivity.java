package com.aliyun.iot.ilop.eyrizon.page.device.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;

/**
 * Waits for the camera that scanned the provisioning QR code. WifiQrCodeActivity starts it for
 * result 888 (extras "deviceTypeId", "devToken") and meanwhile checks the token, opening
 * BindDeviceActivity once the camera answers. When the wait runs out this screen opens
 * AddDeviceFailActivity; meanwhile the camera can be looked for on the LAN (AddWifiDeviceActivity),
 * which pauses the wait and whose result 888 is handed on.
 */
public class BindingDevActivity extends BaseActivity {
    private static final long WAIT_MS = 100 * 1000L;
    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_dev);
        StatusBarUtil.setTranslucentForCoordinatorLayout(this, 0);
        TextView titleText = findViewById(R.id.titleText);
        titleText.setText(R.string.addDevice);
        findViewById(R.id.leftImgview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.lanSearchText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.cancel();
                startActivityForResult(new Intent(BindingDevActivity.this, AddWifiDeviceActivity.class), 888);
            }
        });
        final TextView bindingTimeText = findViewById(R.id.bindingTimeText);
        countDownTimer = new CountDownTimer(WAIT_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                bindingTimeText.setText(getString(R.string.binding_wait_seconds, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                startActivity(new Intent(BindingDevActivity.this, AddDeviceFailActivity.class));
                finish();
            }
        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 888 && resultCode == 888) {
            setResult(888);
            finish();
        } else {
            // Back from the LAN search without a camera: the wait starts again.
            countDownTimer.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }
}
