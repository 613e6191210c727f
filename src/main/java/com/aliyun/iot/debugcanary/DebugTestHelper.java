/*
 * Gives one shared entry point that starts leak, UI-block and i18n test tools through wrapper
 * classes and hands objects to the leak watcher. Each call catches any Throwable and only logs a
 * debug message, so a tool that fails or is absent never stops the caller.
 */
package com.aliyun.iot.debugcanary;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class DebugTestHelper {
    private DebugTestHelper(){

    }

    /**
     * Returns the one instance held by SingletonHolder, which is created when that holder class is
     * first initialized.
     */
    public static final DebugTestHelper getInstance(){
        return SingletonHolder.getInstance();
    }

    public void initLeak(final Application application){
        try {
            LeakCanaryWrap.init(application);
        } catch (Throwable throwable) {
            Log.d("DebugTestHelper","init leak error");
        }
    }

    public void initBlock(final Context context, final int timeout){
        try {
            BlockCanaryWrap.init(context, timeout);
        } catch (Throwable throwable) {
            Log.d("DebugTestHelper","init block error");
        }
    }

    public void initi18nAutoTest(final Context context, final I18NCallback callback){
        try {
            I18nTestWrap.init(context, callback);
        } catch (Throwable throwable) {
            Log.d("DebugTestHelper","init i18n error");
        }
    }

    public void leakWatcher(final Object watchedReference){
        try {
            LeakCanaryWrap.refWatch(watchedReference);
        } catch (Throwable throwable) {
            Log.d("DebugTestHelper","leak watcher error");
        }
    }

    public static class SingletonHolder {
        private final static DebugTestHelper INSTANCE = new DebugTestHelper();

        private SingletonHolder() {
        }

        public static DebugTestHelper getInstance() {
            return INSTANCE;
        }
    }

    public static interface I18NCallback {
        public void onSwitchLanguage(String language);
        public void onJumpByUrl(String url);
    }
}
