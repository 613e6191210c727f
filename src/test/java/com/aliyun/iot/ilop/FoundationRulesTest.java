/*
 * Checks two foundations the screens rest on. OkHttpManager posts to an address whose host and
 * port are not the backend's and still reaches the test backend, and a 404 answer lands in onError
 * with its code and body, never in onSuccess. DebugTestHelper is also checked: it registers a
 * watched object with the installed LeakCanary watcher and hands its timeout to BlockCanary as the
 * block threshold.
 */
package com.aliyun.iot.ilop;

import static com.aliyun.iot.ilop.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.debugcanary.DebugTestHelper;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseNewBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.LoadCallBack;
import com.aliyun.iot.ilop.eyrizon.utils.http.OkHttpManager;
import com.github.moduth.blockcanary.BlockCanaryContext;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.lang.reflect.Method;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Call;
import okhttp3.Response;

/** Rules of the foundation the screens rest on: the backend address, error answers and the debug helper. */
@RunWith(RobolectricTestRunner.class)
public class FoundationRulesTest {

    @Test
    public void anyHostReachesTheBackendSettingAndAnErrorAnswerReachesOnError() {
        TestBackend.start();
        Context context = RuntimeEnvironment.getApplication();
        // Index 0 takes the status code and index 1 the body; success records whether onSuccess
        // ran at all.
        final Object[] error = new Object[2];
        final boolean[] success = new boolean[1];
        // The path exists nowhere on the backend, so a 404 is expected, and its body must echo the
        // path.
        OkHttpManager.getInstance().postRequest("https://api.vendor.example:8443/provider/no/such/service",
                new LoadCallBack<BaseNewBean<String>>(context) {
                    @Override
                    public void onSuccess(Call call, Response response, BaseNewBean<String> bean) {
                        success[0] = true;
                    }

                    @Override
                    public void onError(Call call, int code, Exception e, String body) {
                        error[0] = code;
                        error[1] = body;
                    }
                }, new JSONObject(), context);
        // The body is written after the code, so waiting on the body ensures both have been set.
        waitFor(() -> error[1] != null);
        assertFalse(success[0]);
        assertEquals(404, error[0]);
        assertTrue((String) error[1], ((String) error[1]).contains("/provider/no/such/service"));
    }

    @Test
    public void debugHelperHandsTheWatchedObjectToLeakCanaryAndTheTimeoutToBlockCanary() throws Exception {
        DebugTestHelper helper = DebugTestHelper.getInstance();
        helper.initLeak(RuntimeEnvironment.getApplication());
        helper.initBlock(RuntimeEnvironment.getApplication(), 700);
        // the watcher keeps a key per watched object (cleared below, so its check 5 s later dumps no heap)
        RefWatcher watcher = LeakCanary.installedRefWatcher();
        // getRetainedKeys is private, so it is reached through reflection to count the keys before
        // and after watching.
        Method retainedKeys = RefWatcher.class.getDeclaredMethod("getRetainedKeys");
        retainedKeys.setAccessible(true);
        int before = ((Set<?>) retainedKeys.invoke(watcher)).size();
        Object watched = new Object();
        helper.leakWatcher(watched);
        int after = ((Set<?>) retainedKeys.invoke(watcher)).size();
        // The keys are cleared before the assertions, so a failing assertion still leaves nothing
        // being watched.
        watcher.clearWatchedReferences();
        assertEquals(before + 1, after);
        // The 700 passed to initBlock must come back unchanged as BlockCanary's block threshold.
        assertEquals(700, BlockCanaryContext.get().provideBlockThreshold());
    }
}
