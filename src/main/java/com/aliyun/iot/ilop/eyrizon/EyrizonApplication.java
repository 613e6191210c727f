/*
 * Application class that initializes LitePal once in onCreate and, on every configuration change,
 * calls LanguageUtil again so the app language is set after the system change.
 */
package com.aliyun.iot.ilop.eyrizon;

import android.content.res.Configuration;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.eyrizon.page.language.LanguageUtil;

import org.litepal.LitePal;

public class EyrizonApplication extends AApplication {

    private static final String TAG = "DemoApplication";

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LanguageUtil.attachBaseContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);

    }
}
