/*
 * Keeps one shared helper that stores the application context and starts the image cache, the
 * preference store and the IPC manager together in init. getAppContext returns null until init has
 * run.
 */
package com.aliyun.iot.ipcview;

import android.content.Context;

import com.aliyun.iot.ilop.eyrizon.utils.ImageCache;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.aliyun.iotx.linkvisual.IPCManager;

public class IPCViewHelper {
    private Context context;

    private IPCViewHelper(){}

    /**
     * 获取单例对象
     * @return 单例对象
     */
    public static IPCViewHelper getInstance() {
        return IPCViewHelperHolder.getHelper();
    }


    /**
     * 获取应用上下文
     *
     * @return 应用上下文
     */
    public Context getAppContext() {
        return context;
    }

    /**
     * 初始化
     *
     * @param appContext 应用上下文
     * @param appKey   key
     */
    public void init(Context appContext, String appKey){
        context = appContext;

        ImageCache.getInstance().init();

        SharedPreferenceManager.getInstance().init(appContext);

        IPCManager.getInstance().init(appContext,appKey);
    }



    /**
     * The holder class is initialized only when getHelper is first called. JVM class
     * initialization then creates the single instance exactly once, even across threads.
     */
    public static class IPCViewHelperHolder {
        private static final IPCViewHelper IPC_VIEW_HELPER = new IPCViewHelper();

        private IPCViewHelperHolder() {}

        public static IPCViewHelper getHelper() {
            return IPC_VIEW_HELPER;
        }
    }
}
