/*
 * Shows the About screen. onCreate makes the status bar translucent, inflates the layout and then
 * calls initView, which must run after setContentView because it looks up views in that layout.
 * initView sets the title and the version label, and wires only the left image as a back button,
 * which onClick handles.
 */
package com.aliyun.iot.ilop.eyrizon.page.about;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AboutActivity";

    private ImageView leftImgView, rightImgView;

    private TextView titleTextView, verCodeTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_about);
        initView();
    }

    private void initView() {
        titleTextView = findViewById(R.id.titleText);
        leftImgView = findViewById(R.id.leftImgview);
        rightImgView = findViewById(R.id.rightImgview);
        leftImgView.setOnClickListener(this);
        titleTextView.setText(R.string.about);
        verCodeTextView = findViewById(R.id.verCodeTextView);
        String versionName = Utils.getVersionName(this);
        // The label is "Ver" followed directly by the version name with no space, so a version
        // name of 1.2.0 shows as "Ver1.2.0".
        verCodeTextView.setText("Ver" + versionName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImgview://返回按钮
                finish();
                // Passing zero for both the enter and exit animations closes the screen without a
                // transition.
                overridePendingTransition(0, 0);
                break;
        }
    }
}
