package com.aliyun.iot.ilop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

/** Waits for work that ends on other threads (the backend stand-in, SDK stand-ins) to reach the main looper. */
public class TestSupport {

    /** Runs the main looper and sleeps a little until cond holds; fails after about 10 s. */
    public static void waitFor(BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in to the IoT cloud stand-in as the app does with its account server's auth code, and lets the answer arrive. */
    public static void signIn() {
        LoginBusiness.authCodeLogin("test-auth-code", new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onLoginFailed(int code, String msg) {
            }
        });
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper's clock on by ms. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The next screen the activity started, which must be the given one. */
    public static Intent started(Activity from, Class<?> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return next;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Takes the windows of the screens a test left open off the window manager, so that a timer of
     * such a screen (live view info, playback beat, storage poll) that still posts from its own
     * thread changes only detached views and lays nothing out during the next test's set-up.
     */
    public static class EndScreens extends ExternalResource implements Application.ActivityLifecycleCallbacks {
        private final Set<Activity> open = new LinkedHashSet<>();

        @Override
        protected void before() {
            RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(this);
        }

        @Override
        protected void after() {
            for (Activity activity : open) {
                View decor = activity.getWindow().peekDecorView();
                if (decor != null && decor.isAttachedToWindow()) {
                    activity.getWindowManager().removeViewImmediate(decor);
                }
            }
            open.clear();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
            open.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            open.remove(activity);
        }
    }
}
