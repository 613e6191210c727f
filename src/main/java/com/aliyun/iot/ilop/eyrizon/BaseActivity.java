/*
 * Base activity that passes every attached context through LanguageUtil, logs the name of each
 * created subclass, and makes the status bar translucent after a layout resource is set.
 */
package com.aliyun.iot.ilop.eyrizon;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.iot.ilop.eyrizon.page.language.LanguageUtil;
import com.jaeger.library.StatusBarUtil;

public class BaseActivity extends AppCompatActivity {
    public static final String TAG = "BaseActivity";

    @Override
    public void attachBaseContext(Context context) {
        // The context is swapped before super.attachBaseContext, so this activity's resources use
        // the configuration of the returned context.
        Context newContext = LanguageUtil.getNewLocalContext(context);
        super.attachBaseContext(newContext);
    }

    public void setTranslucentStatusBar() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, getClass().getSimpleName());

    }

    @Override
    public void setContentView(int layoutResID) {
        // Only the layout-resource overload is overridden, so content set from a View does not get
        // the translucent status bar.
        super.setContentView(layoutResID);
        setTranslucentStatusBar();

    }
}
