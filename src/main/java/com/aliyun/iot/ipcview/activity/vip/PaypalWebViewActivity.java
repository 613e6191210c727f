/*
 * Loads a PayPal checkout page inside the app. The amount, device id and order id come from the
 * "price", "iotId" and "id" extras, and the user id comes from shared preferences. These are
 * joined as-is into the page's query string, with the currency fixed to USD. The WebView runs
 * JavaScript, keeps navigation in the app through a plain WebViewClient and loads without the
 * cache. The back icon only finishes the activity.
 */
package com.aliyun.iot.ipcview.activity.vip;

import android.os.Bundle;
import android.util.Log;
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
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;

public class PaypalWebViewActivity extends BaseActivity {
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
                // Finishing without setResult leaves the caller with the default cancelled result.
                finish();
            }
        });
        String iotid = getIntent().getStringExtra("iotId");
        String price = getIntent().getStringExtra("price");
        String userId = SharedDataUtil.getSharedStringData(PaypalWebViewActivity.this, "userId");
        String id = getIntent().getStringExtra("id");
        titleTextView.setText("PayPal");
        Log.e("xxxxx ", price + " price  " + iotid + " iotId " + userId + " userId " + id + "  id ");
        // For price "9.99", userId "u1", iotId "d1" and id "7", the result is
        // "...paypal?total=9.99&currency=USD&userId=u1&eqCode=d1&id=7". A missing extra appears as
        // the text "null".
        String url = "https://iot.vendor.example/provider/api/paypal?" + "total=" + price + "&currency=USD&userId=" + userId + "&eqCode=" + iotid + "&id=" + id;
        Log.e("xxxx", url + "");
        WebView webView = findViewById(R.id.paypal);
        webView.getSettings().setJavaScriptEnabled(true);
        //重写 WebViewClient 设置浏览器在应用内打开
        webView.setWebViewClient(new WebViewClient());
        // Text is drawn at 120 percent of its normal size.
        webView.getSettings().setTextZoom(120);
        webView.loadUrl(url);
        //设置文字显示大小
        WebSettings ws = webView.getSettings();
        ws.setTextZoom(120);
        ws.setJavaScriptEnabled(true);// 设置支持javascript脚本
        ws.setSupportZoom(true);
        // Pinch zoom is turned on while the on-screen zoom buttons are hidden by the next line.
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        // Each load goes to the network instead of the WebView cache, so the page always reflects
        // the current request.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setAllowFileAccess(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setDefaultTextEncodingName("utf-8");
    }
}
