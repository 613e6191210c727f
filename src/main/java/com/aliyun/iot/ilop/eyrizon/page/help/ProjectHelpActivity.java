/*
 * The activity itself is the one click listener for the back arrow and the three help entries, and
 * a switch on the view id chooses the action. Each help page opens on top of this screen, so going
 * back from a page returns here.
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
 * Help centre of the customer-service tab: opens the FAQ, product manual and guide-video pages.
 */
public class ProjectHelpActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the status bar see-through with no tint; the layout is set just after.
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_project_help);
        TextView titleTextView = findViewById(R.id.titleText);
        titleTextView.setText(R.string.helpCenter);
        findViewById(R.id.leftImgview).setOnClickListener(this);
        findViewById(R.id.faq_tv).setOnClickListener(this);
        findViewById(R.id.manual_tv).setOnClickListener(this);
        findViewById(R.id.video_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImgview:
                finish();
                // Called straight after finish, so the help centre closes with no exit animation.
                overridePendingTransition(0, 0);
                break;
            case R.id.faq_tv:
                startActivity(new Intent(this, CommentFAQActivity.class));
                break;
            case R.id.manual_tv:
                startActivity(new Intent(this, CommentInstructionsActivity.class));
                break;
            case R.id.video_tv:
                startActivity(new Intent(this, AddHelpWebViewActivity.class));
                break;
            default:
                // Clicks on any other view do nothing.
                break;
        }
    }
}
