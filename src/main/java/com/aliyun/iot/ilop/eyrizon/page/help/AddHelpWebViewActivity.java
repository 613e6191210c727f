/*
 * Shows the guidance video page in a WebView under a title bar whose back arrow closes the
 * activity. Everything happens in onCreate: the layout is set, the title is filled from resources,
 * the page URL is loaded, and then the settings are configured.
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

public class AddHelpWebViewActivity extends BaseActivity {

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
		titleTextView.setText(getResources().getString(R.string.GuidanceVideo));

		WebView mWebView = (WebView) findViewById(R.id.paypal);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links that the page follows inside this view instead of
		// handing them to another app.
		mWebView.setWebViewClient(new WebViewClient());
		webSettings.setTextZoom(120);
		mWebView.loadUrl("https://iot.vendor.example/provider/faq/notice/inner/guideVideo");
		// Fetches the view's settings again and applies them after loadUrl has already been
		// called, repeating the JavaScript and text zoom values set above.
		WebSettings webSettings1 = mWebView.getSettings();
		webSettings1.setJavaScriptEnabled(true); // 支持js
		webSettings1.setTextZoom(120);
		webSettings1.setSupportZoom(true);//支持缩放
		webSettings1.setBuiltInZoomControls(true);
		webSettings1.setDisplayZoomControls(false);
		// Cached content is used whenever it is present, even if stale, and the network only when
		// nothing is cached.
		webSettings1.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings1.setAllowFileAccess(true);
		webSettings1.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings1.setLoadsImagesAutomatically(true);
		webSettings1.setDefaultTextEncodingName("utf-8");
	}

}
