/*
 * Displays the product manual page in a WebView with a title bar whose back arrow closes the
 * activity. onCreate does the whole setup: layout, title text, loading the page, then zoom, cache,
 * file access and encoding settings.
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

public class CommentInstructionsActivity extends BaseActivity {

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
		titleTextView.setText(getResources().getString(R.string.productManual));

		WebView mWebView = (WebView) findViewById(R.id.paypal);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Keeps navigation inside this WebView rather than passing links to another app.
		mWebView.setWebViewClient(new WebViewClient());
		// Text renders at 120 percent of its normal size; the same value is set again below.
		webSettings.setTextZoom(120);
		mWebView.loadUrl("https://iot.vendor.example/provider/faq/notice/inner/productManual");
		// The remaining settings are applied to a view that has already started loading.
		WebSettings webSettings1 = mWebView.getSettings();
		webSettings1.setJavaScriptEnabled(true); // 支持js
		webSettings1.setTextZoom(120);
		webSettings1.setSupportZoom(true);//支持缩放
		webSettings1.setBuiltInZoomControls(true);
		webSettings1.setDisplayZoomControls(false);
		// Cached resources are loaded whenever they exist, stale or not, and the network serves
		// the rest.
		webSettings1.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings1.setAllowFileAccess(true);
		webSettings1.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings1.setLoadsImagesAutomatically(true);
		webSettings1.setDefaultTextEncodingName("utf-8");
	}

}
