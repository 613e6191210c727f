package com.aliyun.iot.link.ui.component;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the vendor UI kit's toast (com.aliyun.iot.link.ui.component.LinkToast): a short
 * Android Toast.
 */
public class LinkToast {

    public static Toast makeText(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, int resId) {
        return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    }
}
