/*
 * Partial BaseCallBack that owns a loading dialog: onStart may create and show it, and every later
 * callback dismisses it first. Subclasses that override these methods should call super, or the
 * dialog can stay on screen. onFailure turns a transport failure into an onError call with code 0.
 */
package com.aliyun.iot.ilop.eyrizon.utils.http;

import android.app.Activity;
import android.content.Context;

import com.aliyun.iot.ilop.eyrizon.utils.dialog.LoadingDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows the loading dialog while the request runs (over an activity, unless told not to). A
 * failure to reach the server is handed to onError with the failure's text as the body.
 */
public abstract class LoadCallBack<T> extends BaseCallBack<T> {

    private final Context context;
    private final boolean showLoading;
    private LoadingDialog loadingDialog;

    public LoadCallBack(Context context) {
        this(context, true);
    }

    public LoadCallBack(Context context, boolean showLoading) {
        this.context = context;
        this.showLoading = showLoading;
    }

    @Override
    public void onStart(Request request) {
        // A dialog needs a live activity window, so none is made for an application context or for
        // an activity that is finishing.
        if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        hideLoading();
        // Code 0 marks a failure that happened before any HTTP status arrived; e.getMessage() may
        // be null.
        onError(call, 0, e, e.getMessage());
    }

    @Override
    public void onResponse(Response response) {
        // For an answer, onResponse runs before onSuccess or onError, so the dialog is already
        // gone by then and their hideLoading calls find nothing to do.
        hideLoading();
    }

    @Override
    public void onProgress(int progress, long total, int id) {
    }

    @Override
    public void onSuccess(Call call, Response response, T t) {
        hideLoading();
    }

    @Override
    public void onError(Call call, int code, Exception e, String body) {
        hideLoading();
    }

    private void hideLoading() {
        // Clearing the field makes a repeated dismiss harmless.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
