/*
 * Shows a web page, such as the user agreement or privacy policy, full screen inside a WebView,
 * using the url and title extras from the launching intent; the back image finishes the activity.
 */
package com.aliyun.iot.ilop.eyrizon.page.login;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;

public class PrivacyPolicy extends BaseActivity {
    private ImageView leftImgView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        setContentView(R.layout.activity_privacypolicy);
        TextView title = (TextView) findViewById(R.id.titleText);
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        StatusBarUtil.setTranslucentForCoordinatorLayout(this, 0);

        leftImgView = findViewById(R.id.leftImgview);
        leftImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both extras are put by the agreement links in LoginUpPassPhoneActivity; the title view
        // shows the title extra as text.
        String url = getIntent().getStringExtra("url");
        title.setText(""+getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.xieyi);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        // Text is scaled to 120 percent of normal.
        webSettings.setTextZoom(120);
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setTextZoom(120);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // A cached copy is used when one exists, even if stale, and the network only otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
    }
}
