/*
 * Switches a cover view among three shown states and a hidden one through setErrorType. Each
 * constructor calls it with the loading state, so a new view starts visible with its spinner.
 */
package com.aliyun.iot.ipcview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.iot.ilop.R;

/**
 * Covers a list while it has nothing to show: a network error, loading, or no data; hidden
 * otherwise.
 */
public class ErrorLayout extends FrameLayout {

    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;

    private final ProgressBar progressBar;
    private final TextView textView;

    public ErrorLayout(Context context) {
        this(context, null);
    }

    public ErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ipc_view_error_layout, this, true);
        progressBar = findViewById(R.id.error_layout_progress);
        textView = findViewById(R.id.error_layout_text);
        setErrorType(NETWORK_LOADING);
    }

    /**
     * Visibility and the spinner are set for any type, but the text only for the three known shown
     * ones. HIDE_LAYOUT or an unknown number keeps the previous text, and an unknown number also
     * leaves the view visible without the spinner.
     */
    public void setErrorType(int type) {
        setVisibility(type == HIDE_LAYOUT ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(type == NETWORK_LOADING ? View.VISIBLE : View.GONE);
        if (type == NETWORK_ERROR) {
            textView.setText(R.string.http_post_failed);
        } else if (type == NETWORK_LOADING) {
            textView.setText(R.string.ipc_loading);
        } else if (type == NODATA) {
            textView.setText(R.string.error_layout_no_data);
        }
    }
}
