/*
 * Confirms a payment by showing the amount that was paid. onCreate reads "priceStr" from the
 * intent before initView formats it. The currency sign is chosen from the current monitor user's
 * region index. The back icon and the submit button both set result code 999 and close the screen
 * without animation.
 */
package com.aliyun.iot.ipcview.activity.vip;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.manager.UserManager;
import com.aliyun.iot.ilop.eyrizon.page.bean.AppUser;
import com.jaeger.library.StatusBarUtil;

import java.util.Locale;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener{
    private ImageView leftImgView;
    private ImageView rightImgView;
    private TextView titleTextView;
    private Context context;
    private TextView priceTextView;
    private String priceStr;
    private LinearLayout submitBtn;

    private void initView() {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        titleTextView = findViewById(R.id.titleText);
        leftImgView = findViewById(R.id.leftImgview);
        rightImgView = findViewById(R.id.rightImgview);
        priceTextView = findViewById(R.id.priceText);
        submitBtn = findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);
        leftImgView.setOnClickListener(this);
        titleTextView.setText(R.string.paymentSucceeded);
        AppUser currentMonitorUserBean = UserManager.getCurrentMonitorUserBean();
        // An rIndex of "86" selects the escaped currency sign, and any other value selects "$".
        // For example, priceStr "9.9" with index "1" displays "$9.9".
        priceTextView.setText((currentMonitorUserBean.getrIndex().equals("86") ? "\uffe5" : "$") + priceStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.leftImgview:
            case R.id.submitBtn:
                // Code 999 lets the launching activity tell this screen's close apart from the
                // default cancelled result.
                setResult(999);
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_pay_success);
        context=this;
        // Read before initView, which appends this value to the currency sign.
        priceStr = getIntent().getStringExtra("priceStr");
        Log.e("xxxx", priceStr);
        initView();
    }
}
