/*
 * Wraps a GeneralDialog that shows only the dialog_loading layout, sized to 140 by 120 dp, with no
 * title or buttons, and forwards show, dismiss and dismiss-listener calls to it.
 */
package com.aliyun.iot.ilop.eyrizon.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;

public class LoadingDialog {

    public GeneralDialog dialog;

    public LoadingDialog(Context context) {
        View loadingView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_loading, null);
        // setView hides the button bar and clears the background, so only the loading view is
        // visible.
        dialog = new GeneralDialog(context).setView(loadingView);
         loadingView.setLayoutParams(new LinearLayout.LayoutParams(Utils.dip2px(context,140.0F), Utils.dip2px(context,120.0F)));
    }

    public void dismiss() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
    }

    public void show() {
        if (null != dialog) {
            dialog.show();
        }
    }
}
