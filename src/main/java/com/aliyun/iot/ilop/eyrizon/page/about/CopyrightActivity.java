package com.aliyun.iot.ilop.eyrizon.page.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.framework.AActivity;
import com.aliyun.iot.ilop.R;

/**
 * 版权页面
 */
public class CopyrightActivity extends AActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById calls below only find their views once this layout has been set.
        setContentView(R.layout.copyright_activity);

        // 头部
        TextView tv = (TextView) findViewById(R.id.topbar_title_textview);
        tv.setText(R.string.copyright_title_text);
        // 返回按钮
        findViewById(R.id.topbar_back_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//finish当前activity
                finish();
            }
        });
    }
}
