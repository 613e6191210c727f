/*
 * Each row's click is a lambda that opens its own screen on top of this one, and the back arrow
 * closes this screen.
 */
package com.aliyun.iot.ilop.eyrizon.page.me;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.about.AboutActivity;
import com.aliyun.iot.ilop.eyrizon.page.about.CopyrightActivity;

/**
 * The Me tab's settings: account security, about and copyright.
 */
public class MeSettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_me_setting);
        ((TextView) findViewById(R.id.titleText)).setText(R.string.ipc_setting);
        // Inside a lambda, "this" is the activity, not a listener object, so new Intent(this, ...)
        // below needs no outer-class qualifier.
        findViewById(R.id.leftImgview).setOnClickListener(v -> finish());
        // The three screens are started as plain activities, so going back from any of them
        // returns here.
        findViewById(R.id.accountSecurityText).setOnClickListener(v -> startActivity(new Intent(this, AccountSecurityActivity.class)));
        findViewById(R.id.aboutText).setOnClickListener(v -> startActivity(new Intent(this, AboutActivity.class)));
        findViewById(R.id.copyrightText).setOnClickListener(v -> startActivity(new Intent(this, CopyrightActivity.class)));
    }
}
