/*
 * Displays the common problems page in a WebView beneath a title bar whose back arrow finishes the
 * activity. All setup is done in onCreate, which loads the page and then configures zoom, caching,
 * file access and text encoding.
 */
package com.aliyun.iot.ilop.eyrizon.page.help;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;

public class CommentFAQActivity extends BaseActivity {

	private ImageView leftImgView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setTranslucentForImageView(this, 0, null);
		setContentView(R.layout.activity_paypal_webview);
		TextView titleTextView = findViewById(R.id.titleText);
		leftImgView = findViewById(R.id.leftImgview);
		leftImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView.setText(getResources().getString(R.string.common_problem));

		WebView mWebView = (WebView) findViewById(R.id.paypal);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Without a client, link clicks in the page would be handed to another app; this one keeps
		// them in the view.
		mWebView.setWebViewClient(new WebViewClient());
		webSettings.setTextZoom(120);
		mWebView.loadUrl("https://iot.vendor.example/provider/faq/notice/inner/index");
		// These settings go onto the same view after loadUrl and repeat the JavaScript and text
		// zoom values from above.
		WebSettings webSettings1 = mWebView.getSettings();
		webSettings1.setJavaScriptEnabled(true); // 支持js
		webSettings1.setTextZoom(120);
		webSettings1.setSupportZoom(true);//支持缩放
		webSettings1.setBuiltInZoomControls(true);
		webSettings1.setDisplayZoomControls(false);
		// A cached copy is preferred even when stale; the network is used only when none exists.
		webSettings1.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings1.setAllowFileAccess(true);
		webSettings1.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings1.setLoadsImagesAutomatically(true);
		webSettings1.setDefaultTextEncodingName("utf-8");
	}
}
