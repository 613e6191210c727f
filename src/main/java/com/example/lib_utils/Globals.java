package com.example.lib_utils;

import android.app.Application;

/**
 * Process-wide access to the running Application, for code that has no Context at hand.
 */
public class Globals {

    public static Application getApplication() {
        try {
            // The framework's ActivityThread knows the application of this process (asked each
            // time, as a test run makes a new one for each test).
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application in this process", e);
        }
    }
}
