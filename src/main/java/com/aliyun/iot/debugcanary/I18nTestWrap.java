package com.aliyun.iot.debugcanary;

import android.content.Context;

/**
 * Hands the automatic language-switch test on to its test tool. The tool is not part of this
 * build, so the call says so by throwing; DebugTestHelper catches that and logs it.
 */
public class I18nTestWrap {

    public static void init(Context context, DebugTestHelper.I18NCallback callback) {
        throw new UnsupportedOperationException("the i18n test tool is not part of this build");
    }
}
