/*
 * Shows a screen titled with the connection-failure string, with a translucent status bar. The
 * back icon and the "next" area do the same thing: each closes this screen and returns to whatever
 * activity started it.
 */
package com.aliyun.iot.ilop.eyrizon.page.device.adddevice;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;

public class AddDeviceFailActivity extends BaseActivity {
    private ImageView leftImgview;
    private TextView titleText;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; requesting it afterwards
        // makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_devicefail);
        StatusBarUtil.setTranslucentForCoordinatorLayout(this, 0);

        leftImgview = findViewById(R.id.leftImgview);
        leftImgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The "next" area only finishes, exactly like the back icon, so no result is set for the
        // caller.
        RelativeLayout next = findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        titleText = findViewById(R.id.titleText);
        titleText.setText(getString(R.string.connection_failure));

    }

}
