package com.example.lib_utils;

import android.app.Application;

/**
 * Process-wide access to the running Application, for code that has no Context at hand.
 */
public class Globals {

    private static Application application;

    public static Application getApplication() {
        if (application == null) {
            try {
                // The framework's ActivityThread knows the application of this process.
                application = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no application in this process", e);
            }
        }
        return application;
    }
}
