/*
 * Plays back device recordings through two fragments in two containers.
 * NewCardEventVideoBarFragment sits in main_layout, shown for uiFlag 0, and NewCardVideoFragment2
 * sits in main_layout2, shown for uiFlag 1. onResume looks up the views and attaches or re-finds
 * the fragments. Taps on yunTextView and SDTextView switch the visible container, the text colors
 * and which fragment plays. Both tabs send the user to NoCardActivity when the stored storage
 * status is 0, and the all-videos button releases both players before opening
 * AllVideoCardActivity.
 */
package com.aliyun.iot.ipcview.activity.play.vod;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ipcview.activity.setting.NoCardActivity;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;

public class LookBackVideoActivity extends BaseActivity implements View.OnClickListener {

    private String iotId;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mTransaction;
    /**
     * onClick and onDestroy act on these two references, so onResume must point them at the
     * fragments the FragmentManager shows.
     */
    private NewCardVideoFragment2 newCardVideoFragment;
    private NewCardEventVideoBarFragment newCardEventVideoBarFragment;
    private ImageView leftImgView;
    private TextView titleTextView;
    private LinearLayout allVideoBtn;
    private TextView yunTextView, SDTextView;
    private RelativeLayout topLayout;

    private int uiFlag = 0;//0 yun 1 ka


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_back_video);
        StatusBarUtil.setTranslucentForCoordinatorLayout(this, 0);
        Intent intent = getIntent();
        if (intent != null) {
            iotId = intent.getStringExtra("iotId");
        }
        // Kept in the public field so onResume can tell a restored instance from a fresh one.
        this.savedInstanceState = savedInstanceState;
        initView(savedInstanceState);

        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views and fragments are looked up here rather than in onCreate, so this runs on
        // every resume, and a new pair of fragment instances is built each time.
        topLayout = findViewById(R.id.top_layout);
        titleTextView = findViewById(R.id.titleText);
        leftImgView = findViewById(R.id.leftImgview);
        leftImgView.setOnClickListener(this);
        titleTextView.setText(R.string.playback);
        yunTextView = this.findViewById(R.id.yunTextView);
        SDTextView = this.findViewById(R.id.SDTextView);
        yunTextView.setOnClickListener(this);
        SDTextView.setOnClickListener(this);
        allVideoBtn = findViewById(R.id.allVideoBtn);
        allVideoBtn.setOnClickListener(this);
        mFragmentManager = getSupportFragmentManager();
        newCardVideoFragment = NewCardVideoFragment2.newInstance(iotId);
        newCardEventVideoBarFragment = NewCardEventVideoBarFragment.newInstance(iotId);
        // On first launch, and after the all-videos button released the players, each container
        // gets its own fragment, each in its own transaction.
        NewCardEventVideoBarFragment held = (NewCardEventVideoBarFragment) mFragmentManager.findFragmentById(R.id.main_layout);
        if (savedInstanceState == null && (held == null || held.vodPlayer == null)) {
            mTransaction = mFragmentManager.beginTransaction();
            mTransaction.replace(R.id.main_layout, newCardEventVideoBarFragment);
            mTransaction.commit();

            mTransaction = mFragmentManager.beginTransaction();
            mTransaction.replace(R.id.main_layout2, newCardVideoFragment);
            mTransaction.commit();
        }else {
            // On restore or a later resume the FragmentManager already holds the fragments. The new
            // instances above are replaced by those, so later calls reach the shown fragments.
            newCardEventVideoBarFragment = (NewCardEventVideoBarFragment) getSupportFragmentManager().findFragmentById(R.id.main_layout);
            newCardVideoFragment = (NewCardVideoFragment2) getSupportFragmentManager().findFragmentById(R.id.main_layout2);
        }
    }

    private void initView(Bundle savedInstanceState) {
    }

    public void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Acts on whichever fragments the latest onResume stored in the fields.
        newCardEventVideoBarFragment.pauseVideo();
        newCardEventVideoBarFragment.releasePlayer();
        newCardVideoFragment.pauseVideo();
        newCardVideoFragment.releasePlayer();
    }

    public Bundle savedInstanceState;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImgview:
                finish();
                break;
            case R.id.allVideoBtn:

                // Both players are paused and released before the next screen opens, so neither
                // keeps playing behind it.
                newCardEventVideoBarFragment.pauseVideo();
                newCardEventVideoBarFragment.releasePlayer();
                newCardVideoFragment.pauseVideo();
                newCardVideoFragment.releasePlayer();
                Intent cardIntent = new Intent(LookBackVideoActivity.this, AllVideoCardActivity.class);
                cardIntent.putExtra("iotId", iotId);
                // The extra is the inverse of uiFlag: uiFlag 0 sends "1" and uiFlag 1 sends "0".
                cardIntent.putExtra("sType", uiFlag == 0 ? "1" : "0");
                startActivity(cardIntent);
                break;
            case R.id.yunTextView:
                // A stored status of 0 opens NoCardActivity, and the early break leaves the tab,
                // the colors and uiFlag unchanged.
                int status = SharedPreferenceManager.getInstance().getStorageStatus();
                Log.e("BaseActivity", "status1  " + status);
                if (status == 0) {
                    Intent intent = new Intent(LookBackVideoActivity.this, NoCardActivity.class);
                    intent.putExtra("iotId", iotId);
                    startActivity(intent);
                    break;
                }
                // main_layout is shown and its fragment resumed while the other is paused, so only
                // the visible player runs.
                uiFlag = 0;
                yunTextView.setTextColor(getResources().getColor(R.color.text_3AF9EF));
                SDTextView.setTextColor(getResources().getColor(R.color.white));
                findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.main_layout2).setVisibility(View.GONE);
                newCardEventVideoBarFragment.resumeVideo();
                newCardVideoFragment.pauseVideo();
                break;
            case R.id.SDTextView:
                // Same storage check as the other tab, with the same early exit.
                int status1 = SharedPreferenceManager.getInstance().getStorageStatus();
                Log.e("BaseActivity", "status  " + status1);
                if (status1 == 0) {
                    Intent intent = new Intent(LookBackVideoActivity.this, NoCardActivity.class);
                    intent.putExtra("iotId", iotId);
                    startActivity(intent);
                    break;
                }
                // Mirror of the yunTextView case: main_layout2 is shown and only its fragment
                // resumes.
                uiFlag = 1;
                yunTextView.setTextColor(getResources().getColor(R.color.white));
                SDTextView.setTextColor(getResources().getColor(R.color.text_3AF9EF));
                findViewById(R.id.main_layout).setVisibility(View.GONE);
                findViewById(R.id.main_layout2).setVisibility(View.VISIBLE);
                newCardEventVideoBarFragment.pauseVideo();
                newCardVideoFragment.resumeVideo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // topLayout and allVideoBtn come from onResume. Landscape hides both, portrait shows them
        // again, and any other orientation changes nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                topLayout.setVisibility(View.GONE);
                allVideoBtn.setVisibility(View.GONE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                topLayout.setVisibility(View.VISIBLE);
                allVideoBtn.setVisibility(View.VISIBLE);
                break;
        }
    }
}
