/*
 * Shows the title and content of one question passed in the intent under the extra key
 * CommentQuestBean, with a back arrow that closes the screen without an animation. onCreate must
 * call initView before it fills the two text views, because those views are only looked up there.
 */
package com.aliyun.iot.ilop.eyrizon.page.help;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.bean.CommentQuestBean;

public class CommentQuestDetailActivity extends BaseActivity implements View.OnClickListener{

    private TextView titleTextView;
    private ImageView leftImgView;
    private Context context;
    private ImageView rightImgView;
    private TextView msgText;
    private TextView msgTitleText;
    private CommentQuestBean ysAndHelpBan;

    private void initView() {
        titleTextView = (TextView) findViewById(R.id.titleText);
        leftImgView = (ImageView) findViewById(R.id.leftImgview);
        rightImgView = findViewById(R.id.rightImgview);
        leftImgView .setOnClickListener(this);
        titleTextView.setText(R.string.details);
        msgText = findViewById(R.id.msgText);
        msgTitleText = findViewById(R.id.titleTextView);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, and it finishes with the
        // transition animation switched off.
        switch (v.getId()) {
            case R.id.leftImgview:
                finish();
                overridePendingTransition(0,0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_ysandbz_detail);
        context = this;
        initView();
        ysAndHelpBan = (CommentQuestBean) getIntent().getSerializableExtra("CommentQuestBean");
        msgTitleText.setText(getString(R.string.title_text)+ysAndHelpBan.getNoticeTitle());
        // Empty or null content adds nothing after the label. Otherwise the HTML is parsed, and
        // because it is joined to a String only its plain text is kept, so <b>Hi</b> shows as Hi.
        msgText.setText(getString(R.string.content_text)+ (TextUtils.isEmpty(ysAndHelpBan.getNoticeContent())?"":Html.fromHtml(ysAndHelpBan.getNoticeContent())));
    }
}
