/*
 * Shows one web page in a WebView, loading either a URL or an HTML string passed in the intent, as
 * chosen by the "uiFlag" extra. MineBaseActivity calls initView, initData, initNavigation and
 * initListeners after onCreate has set the layout. After each page loads, a script scales its
 * images to the view width, and in URL mode the page title becomes the bar title. Back presses
 * step through the web history before leaving, and the activity finishes itself once stopped.
 */
package com.aliyun.iot.ipcview.activity.vip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.example.lib_utils.UrlsUtil;

public class H5Activity extends MineBaseActivity {

    private UINavigationBar navigationBar;
    private WebView mWebView;
    private int uiFlag = 1;
    private String mAuthCode;

    public static final int RESULT_CODE = 0x201;

    /**
     * Runs a script that caps every img at the page width and keeps its aspect ratio through
     * automatic height; it is called after each page finishes loading.
     */
    private void imgReset() {
        mWebView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++) " +
                "{" +
                "var img = objs[i];  " +
                "img.style.maxWidth = '100%';img.style.height='auto';" +
                "}" +
                "})()");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSetting() {
        // JavaScript must be enabled for the imgReset script to run.
        mWebView.getSettings().setJavaScriptEnabled(true);//设置是否支持js
        mWebView.setVerticalScrollBarEnabled(true);//允许垂直滚动
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Lets remote images load so that imgReset has images to resize.
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setTextZoom(100);

    }

    private boolean isTokenUrl(String url) {
        if (TextUtils.isEmpty((CharSequence) UrlsUtil.getInstance().getParams(url).get("code"))) {
            mAuthCode = UrlsUtil.getInstance().getParams(url).get("code");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void initView() {

        navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.setDisplayDividerEnable(false);
        mWebView = findViewById(R.id.mine_webview);
    }

    @Override
    public void initNavigation() {
        // The bar's back arrow steps back in web history, and leaves the activity only when there
        // is none.
        navigationBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                //返回
                if (mWebView.canGoBack()) {
                    mWebView.goBack();// 返回前一个页面
                } else {
                    H5Activity.this.onBackPressed();
                }
            }
        });
    }

    @Override
    public void initData() {
        //常用初始化

        initWebSetting();

        //使用自定义的WebViewClient
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // In URL mode the page's own title replaces the default; in HTML mode the
                // "details" title stays.
                if (uiFlag == 1) {
                    navigationBar.setTitle(view.getTitle());
                }
                imgReset();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from handling the link on its own: in mode 1 it
                // loads in this same view, in any other mode a tapped link does nothing.
                if (uiFlag == 1) {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        Intent intent = getIntent();
        // Defaults to 1; any value other than 2 takes the URL branch.
        uiFlag = intent.getIntExtra("uiFlag", 1);
        if (uiFlag == 2) {
            navigationBar.setTitle(getString(R.string.details));
            Log.e(activityName, "H5Activity  " + getString(R.string.details));
            String data = intent.getStringExtra("data");
            mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        } else {
            String url = intent.getStringExtra("url");
            navigationBar.setTitle(getString(R.string.details));
            mWebView.loadUrl(url);
        }

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_h5_activity);

    }




    @Override
    public void onDestroy() {
        // The page is blanked, history cleared and the view detached from its parent before
        // destroy, and the field is then nulled.
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as the bar's back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();//返回上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Leaving the foreground finishes the activity, so returning needs a fresh launch and the
        // page state is not kept.
        if (!isFinishing()) {
            finish();
        }
    }
}
