/*
 * Builds the customer service screen. It sets the title, hides the leftImgview image, and makes
 * three rows open the feedback, project help and online service activities. It also creates a
 * GuestAdapter over commentQuestBeans whose selection callback opens the question detail screen
 * for the chosen item. newInstance creates the fragment with an empty argument bundle, and
 * onCreateView inflates fragment_user and runs initView.
 */
package com.aliyun.iot.ilop.eyrizon.page.main.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.page.adapter.GuestAdapter;
import com.aliyun.iot.ilop.eyrizon.page.bean.CommentQuestBean;
import com.aliyun.iot.ilop.eyrizon.page.help.ALiYunFeedBackActivity;
import com.aliyun.iot.ilop.eyrizon.page.help.CommentQuestDetailActivity;
import com.aliyun.iot.ilop.eyrizon.page.help.OnlineServiceActivity;
import com.aliyun.iot.ilop.eyrizon.page.help.ProjectHelpActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：    客服
 */
public class CustomerFragment extends Fragment {
    private View mainView;
    private WebView webview;
    private TextView titleTextView;
    public ImageView leftImgView;
    private String systemLocal;
    private List<CommentQuestBean> commentQuestBeans = new ArrayList<>();
    private GuestAdapter guestAdapter;
    private void initView(View v){
        // Stores the ISO 639 language code of the configuration's primary locale, such as "zh" or
        // "en".
        systemLocal = getResources().getConfiguration().locale.getLanguage();
        titleTextView = v.findViewById(R.id.titleText);
        titleTextView.setText(getResources().getString(R.string.Customerservice));
        leftImgView = v.findViewById(R.id.leftImgview);
        // GONE also removes the image from layout, so it takes no space, unlike INVISIBLE.
        leftImgView.setVisibility(View.GONE);
        LinearLayout feedLayout = v.findViewById(R.id.feed_layout);
        feedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three rows starts its activity with no extras.
                Intent intent = new Intent(getActivity(), ALiYunFeedBackActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout projectLayout = v.findViewById(R.id.project_layout);
        projectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProjectHelpActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout onLineLayout = v.findViewById(R.id.online_layout);
        onLineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OnlineServiceActivity.class);
                startActivity(intent);
            }
        });
        // The adapter is given the same list object that the selection callback later indexes by
        // position.
        guestAdapter = new GuestAdapter(getActivity(),commentQuestBeans);
        guestAdapter.setOnFolderSelectListener(new GuestAdapter.OnFolderSelectListener() {
            @Override
            public void OnFolderSelect(CommentQuestBean commentQuestBean, int position) {
                Intent intent = new Intent(getActivity(), CommentQuestDetailActivity.class);
                // The item is looked up by position in commentQuestBeans rather than taken from
                // the callback argument. The cast needs CommentQuestBean to implement Serializable
                // at runtime, or putExtra is never reached and a ClassCastException is thrown.
                intent.putExtra("CommentQuestBean",(Serializable) commentQuestBeans.get(position));
                startActivity(intent);
            }
        });
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Sets an empty argument bundle at creation, because setArguments must not be called once the
     * fragment is attached.
     */
    public static CustomerFragment newInstance() {
        CustomerFragment fragment = new CustomerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mainView = inflater.inflate(R.layout.fragment_user, container, false);
        initView(mainView);
        return mainView;
    }

}
