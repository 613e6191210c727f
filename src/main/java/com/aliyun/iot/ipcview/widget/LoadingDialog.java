/*
 * Loading dialog with a message line that, in landscape, appears without bringing the system bars
 * back. The constructor stores the message and, in landscape, makes the window non-focusable.
 * onCreate sets the layout, disables cancel on outside touch and applies the stored message. show
 * hides system UI and clears the flag once the dialog is visible.
 */
package com.aliyun.iot.ipcview.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.ScreenUtils;

/**
 * @Description 加载的Dialog
 */
public class LoadingDialog extends AlertDialog {

    private TextView tvMsg;
    private String msg;

    public LoadingDialog(@NonNull Context context, String msg) {
        super(context, R.style.BgWhiteDialog);
        this.msg = msg;
        Window window = getWindow();
        if (window == null) {
            return;
        }
        boolean isFullScreen = ScreenUtils.isOrientationLandscape(context.getResources());
        if (isFullScreen) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipc_dialog_loading);
        setCanceledOnTouchOutside(false);
        tvMsg = findViewById(R.id.tv_loading_msg);
        setMessage(msg);
    }

    /**
     * Changes the visible text only after onCreate has found the view. Earlier calls are dropped
     * and do not update the stored message, so the constructor message is shown.
     */
    public void setMessage(String msg) {
        if (null != tvMsg)
            tvMsg.setText(msg);
    }

    @Override
    public void show() {
        super.show();
        // Orientation is read again at show time, so the landscape handling follows the
        // orientation at that moment.
        boolean isFullScreen = ScreenUtils.isOrientationLandscape(getContext().getResources());
        Window window = getWindow();
        if (isFullScreen && window != null) {
            ScreenUtils.hideSystemUI(window);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
