/*
 * Shows AssistantFragment full-screen for the device in the iotId extra, passing it "1" and the
 * owned extra. onCreate hides the title and the action bar and commits the fragment. onStart then
 * sets the fragment's title and shows its back image wired to this activity, and hides its fake
 * status bar.
 */
package com.aliyun.iot.ipcview.activity.play.vod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.main.fragment.AssistantFragment;

public class AssistantActivity extends BaseActivity implements View.OnClickListener {

    private AssistantFragment assistantFragment;

    private String iotId;
    private String owned;
    private String titleStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_eq_assistant);
        // getSupportActionBar returns null when the theme has no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        Intent intent = getIntent();
        iotId = intent.getStringExtra("iotId");
        titleStr = intent.getStringExtra("title");
        owned = intent.getStringExtra("owned");
        initView();
    }

    private void initView() {
        assistantFragment = AssistantFragment.newInstance(iotId, "1", owned);
        getSupportFragmentManager().beginTransaction().replace(R.id.freg_container, assistantFragment).commit();
    }

    @Override
    public void onStart() {
        // super.onStart() runs first because the lines below read views of the fragment committed
        // in onCreate.
        super.onStart();
        assistantFragment.initEqAsActivity(titleStr);
        assistantFragment.leftImgView.setVisibility(View.VISIBLE);
        assistantFragment.leftImgView.setOnClickListener(this);
        assistantFragment.mFakeStatusBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes the screen without a transition animation.
            case R.id.leftImgview:
                finish();
                overridePendingTransition(0, 0);
                break;

        }
    }

}
