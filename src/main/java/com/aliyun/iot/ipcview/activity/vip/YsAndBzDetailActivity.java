/*
 * Shows the title and HTML body of one privacy or help article handed over by the list screen.
 * onCreate inflates the layout and binds views in initView, then reads the YsAndHelpBan extra and
 * fills both text views. The back image closes the screen.
 */
package com.aliyun.iot.ipcview.activity.vip;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ipcview.beans.YsAndHelpBan;
import com.jaeger.library.StatusBarUtil;

/*
* 隐私安全和帮助中心详细
* */


public class YsAndBzDetailActivity extends AppCompatActivity implements View.OnClickListener{
    private final static String TAG = "YsAndBzDetailActivity";
    private TextView titleTextView;
    private ImageView leftImgView;
    private ImageView rightImgView;
    private TextView msgText;
    private TextView msgTitleText;
    private Context context;
    private YsAndHelpBan ysAndHelpBan;

    private void initView(){
        titleTextView = (TextView)findViewById(R.id.titleText);
        leftImgView = (ImageView)findViewById(R.id.leftImgview);
        rightImgView = (ImageView)findViewById(R.id.rightImgview);
        leftImgView.setOnClickListener(this);
        titleTextView.setText(R.string.details);
        msgText = (TextView)findViewById(R.id.msgText);
        msgTitleText = (TextView)findViewById(R.id.titleTextView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.leftImgview:
                finish();
                // Passing 0 for both animations closes the screen with no transition.
                overridePendingTransition(0, 0);
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this,0,null);
        setContentView(R.layout.activity_ysandbz_detail);
        context = this;
        // initView must run first, because the two text views it finds are written just below.
        initView();
        ysAndHelpBan = (YsAndHelpBan)getIntent().getSerializableExtra("YsAndHelpBan");
        msgTitleText.setText(getString(R.string.title_text)+ysAndHelpBan.getTitle());
        // Only the body goes through Html.fromHtml, so markup in content_text and in the content
        // renders, while the title is shown as plain text.
        msgText.setText(Html.fromHtml(getString(R.string.content_text)+ysAndHelpBan.getContent()));
    }
}
