/*
 * Prints each screen's visible texts rather than asserting anything, so the test passes whenever
 * no exception is thrown and the output is read by eye.
 */
package com.evrotia.bookv4;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.bookv4.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.PrefsUtil;
import unnamed.TestServer;

/**
 * The start: the app as a user opens it, with the book server replacement in-process. Grants the
 * two permissions, launches WelcomeActivity, runs the looper through the 2 s wait into
 * MainActivity and prints each screen's visible texts. Run: see README, "Start".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("book server at " + TestServer.start().url());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // setup() drives the activity through create, start and resume to a visible window.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print(welcome);
        // The ggid and screen config requests answer on their own threads.
        for (int i = 0; i < 100 && (PrefsUtil.getString(app, "ggid") == null || PrefsUtil.getString(app, "api_screen_new") == null); i++) {
            // Each of up to 100 passes waits 50 ms and then idles the main looper, so results
            // posted back from the request threads get to run; the loop ends once both preferences
            // are saved.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("ggid: " + PrefsUtil.getString(app, "ggid"));
        // Advances the paused main looper's clock by 2 s and runs every task due by then, which
        // covers the wait before the next screen.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        // Robolectric does not start the next activity itself; it only records the intent, which
        // is null when none was started.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        if (next == null) {
            System.out.println("no next screen");
            return;
        }
        // The next screen is built from the recorded intent so it receives that intent's extras.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(main);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped, since nothing under it is on screen.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
