/*
 * One click listener, the activity itself, serves the back arrow and the e-mail feedback entry,
 * and a switch on the view id chooses the action.
 */
package com.aliyun.iot.ilop.eyrizon.page.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.jaeger.library.StatusBarUtil;

/**
 * Online service of the customer-service tab: leads to the feedback form answered by e-mail.
 */
public class OnlineServiceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_online_service);
        TextView titleTextView = findViewById(R.id.titleText);
        titleTextView.setText(R.string.online_service);
        findViewById(R.id.leftImgview).setOnClickListener(this);
        findViewById(R.id.email_feedback_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImgview:
                finish();
                // Called right after finish, so the screen closes with no exit animation.
                overridePendingTransition(0, 0);
                break;
            case R.id.email_feedback_tv:
                // The feedback form opens on top and this screen stays open, so going back from
                // the form returns here.
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            default:
                break;
        }
    }
}
