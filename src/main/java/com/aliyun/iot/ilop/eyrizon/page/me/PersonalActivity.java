package com.aliyun.iot.ilop.eyrizon.page.me;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * The user's details as the Me tab hands them over: avatar, name, phone (else e-mail) and id.
 */
public class PersonalActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_personal);
        ((TextView) findViewById(R.id.titleText)).setText(R.string.personal_info);
        findViewById(R.id.leftImgview).setOnClickListener(v -> finish());
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.personalName)).setText(intent.getCharSequenceExtra("userName"));
        ((TextView) findViewById(R.id.personalNumber)).setText(intent.getStringExtra("textNumber"));
        ((TextView) findViewById(R.id.personalId)).setText(getString(R.string.user_id_format, String.valueOf(intent.getIntExtra("id", 0))));
        // The default head icon is used both while loading and on error, so a failed avatar load
        // still shows a round placeholder.
        RequestOptions requestOptions = new RequestOptions()
                .circleCrop()
                .error(R.mipmap.icon_head_img)
                .placeholder(R.mipmap.icon_head_img);
        // Glide.with(this) ties the load to this activity's lifecycle, so a pending load is
        // dropped when the screen is destroyed.
        Glide.with(this).load(intent.getStringExtra("avatar")).apply(requestOptions).into((ImageView) findViewById(R.id.personalAvatar));
    }
}
