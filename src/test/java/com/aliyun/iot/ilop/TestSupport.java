package com.aliyun.iot.ilop;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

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
}
