/*
 * Runs the app's activities one after another under Robolectric and reports each screen as text.
 * run builds each activity from the intent of the one before, then hands control to
 * runUntilNextStart, which runs the main looper and polls the application's queue of started
 * activities for the next intent. texts walks each window's view tree into the shared report.
 * saveScreenshot draws only the final screen. Dialogs are found through Robolectric's global list
 * of shown dialogs, so each screen compares that list's size with its size before the screen was
 * built.
 */
package com.aliyun.iot.ilop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README, "Start the app"): `mvn -q test -Dtest=StartApp`. Runs the app under
 * Robolectric as Android would: starts the backend stand-in, starts the launcher activity the
 * manifest names, follows each activity the app starts, lets the main looper run, prints each
 * screen reached (activity and visible texts) and saves a screenshot of the last one to
 * target/start-screen.png. With -Dstart.agree=true it taps "Agree" on the consent dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        // The backend must be listening before the first activity is set up, since that activity's
        // requests go out while the looper runs.
        TestBackend.start();
        System.out.println(run(RuntimeEnvironment.getApplication()));
    }

    /**
     * Loops until a screen starts no other activity within its wait, so the report ends with that
     * screen and its screenshot; a package with no launcher intent gives an empty report.
     */
    static String run(Application app) {
        StringBuilder out = new StringBuilder();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            // Counted before set-up, so a dialog left from an earlier screen is not taken for this
            // screen's dialog.
            int dialogsBefore = ShadowDialog.getShownDialogs().size();
            try {
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Up to 3000 ms of wall time; a non-null intent makes the loop build that activity
            // next.
            intent = runUntilNextStart(app, 3000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The size check comes first, so a latest dialog exists whenever isShowing is called.
            boolean dialogShown = ShadowDialog.getShownDialogs().size() > dialogsBefore && dialog.isShowing();
            out.append("Screen: ").append(screen.getClass().getName()).append('\n');
            texts(screen.getWindow().getDecorView(), out);
            if (dialogShown) {
                out.append("  Dialog:\n");
                texts(dialog.getWindow().getDecorView(), out);
                // Only the last screen's dialog is tapped. If the tap starts an activity within
                // 5000 ms, the loop goes on to that screen and this one gets no screenshot.
                if (intent == null && Boolean.getBoolean("start.agree") && dialog.findViewById(R.id.tv_sure) != null) {
                    dialog.findViewById(R.id.tv_sure).performClick();
                    intent = runUntilNextStart(app, 5000);
                }
            }
            if (intent == null) {
                saveScreenshot(screen, dialogShown ? dialog : null, out);
            }
        }
        return out.toString();
    }

    /** Runs the main looper until the app starts another activity, or for the given time. */
    private static Intent runUntilNextStart(Application app, long millis) {
        // Wall time, not the looper's clock: idleMainLooper runs only tasks already due, and the
        // 50 ms sleeps let work on other threads post back.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if nothing started.
                break;
            }
        }
        return null;
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view hides its whole subtree, so children are not visited.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void saveScreenshot(Activity screen, Dialog dialog, StringBuilder out) {
        View root = screen.getWindow().getDecorView();
        // createBitmap rejects a zero size, so a decor view that was never laid out still gives a
        // 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // Dims the activity at alpha 0x80, about half, beneath the dialog.
            canvas.drawARGB(0x80, 0, 0, 0);
            // Centres the dialog: with a 1080-wide bitmap and an 800-wide dialog, x shifts by
            // (1080 − 800) / 2 = 140.
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File file = new File("target", "start-screen.png");
        // target is resolved against the working directory and created if missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            out.append("Screenshot: ").append(file.getAbsolutePath()).append('\n');
        } catch (IOException e) {
            // A failed write is reported in the output instead of failing the test.
            out.append("Screenshot failed: ").append(e).append('\n');
        }
    }
}
