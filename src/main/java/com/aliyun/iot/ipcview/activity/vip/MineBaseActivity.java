/*
 * A base activity that drops multi-touch input and runs four setup hooks in a fixed order once
 * onCreate is done.
 */
package com.aliyun.iot.ipcview.activity.vip;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.alink.linksdk.tools.ALog;

/**
 * UI基类
 */

public abstract class MineBaseActivity extends AppCompatActivity {

    /**
     * The runtime subclass's simple name, such as "H5Activity", used as a log tag.
     */
    public final String activityName = this.getClass().getSimpleName();

    /**
     * 初始化视图 即 findViewById等view初始化操作
     */
    public abstract void initView();

    /**
     * 初始化数据 即 绑定数据的操作
     */
    public abstract void initData();

    /**
     * 初始化导航栏
     */
    public abstract void initNavigation();

    /**
     * 初始化监听器
     */
    public abstract void initListeners();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without calling super consumes the event, so no view sees a touch with
        // two or more fingers, such as a pinch.
        if (ev.getPointerCount() > 1) {    //当多个手指存在时即为多点触控
            ALog.d(activityName,"Multitouch detected!");
            return true;    //停止事件传递
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Running after onCreate means the subclass's setContentView comes first; views are bound
        // before data, navigation and listeners use them.
        super.onPostCreate(savedInstanceState);
        initView();
        initData();
        initNavigation();
        initListeners();
    }
}
