package com.aliyun.iot.ipcview.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;

/**
 * Tells the user that the camera (extra iotId) has no memory card, so there are no card
 * recordings to play.
 */
public class NoCardActivity extends BaseActivity {
    private String iotId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_card);
        iotId = getIntent().getStringExtra("iotId");
        ((TextView) findViewById(R.id.titleText)).setText(R.string.NO_SD);
        findViewById(R.id.rightImgview).setVisibility(View.GONE);
        findViewById(R.id.leftImgview).setOnClickListener(v -> finish());
    }
}
