/*
 * Exercises WelcomeActivity's startup: the first-launch shortcut broadcast and flags, and the
 * runtime request for phone-state and storage permission. Once the permissions are held, it checks
 * the ggid and splash config fetched from TestServer's BookServer into preferences, the AppService
 * start, the optional splash ad and the delayed hand-off to MainActivity. Time is driven by idling
 * the main looper, while network replies are awaited by polling preferences. Without the
 * permissions the screen stays until gointo is pressed.
 */
package com.evrotia.bookv4.ui;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ad.ApiReBean;
import com.evrotia.bookv4.ad.GDTAdUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.service.AppService;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import bookserver.BookServer;
import unnamed.AppInfo;
import unnamed.PrefsUtil;
import unnamed.TestServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Set afresh in setUp. server is used only to compute the ggid expected for the device id.
     */
    private Application app;
    private BookServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.start();
    }

    /**
     * Granting before setup means the activity finds both permissions held. Otherwise it requests
     * them.
     */
    private WelcomeActivity launch(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /**
     * Counts the launcher shortcut-install broadcasts sent so far. Its value of 1 across two
     * launches shows the shortcut is added only on first launch.
     */
    private int shortcuts() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) n++;
        }
        return n;
    }

    /** Asserts MainActivity opens millis after the wait began (setup's frames take some 30 ms). */
    private static void assertMainAfter(WelcomeActivity welcome, long millis) {
        // Idles up to 100 ms before the due time and asserts nothing has started, then idles the
        // last 100 ms and asserts that MainActivity started and the welcome screen is finishing.
        // For millis 2000, this checks the window from 1900 to 2000 ms.
        ShadowLooper.idleMainLooper(millis - 100, MILLISECONDS);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void firstLaunchAddsShortcutOnceAndDeniedStaysUntilGointoOrAllowed() throws Exception {
        WelcomeActivity welcome = launch(false);
        assertEquals(1, shortcuts());
        // After the first launch the "isfrist" flag in the "first" preferences is false, while
        // ReaderApplication.isFirstLaunch stays true for this run.
        assertFalse(app.getSharedPreferences("first", 0).getBoolean("isfrist", true));
        assertTrue(ReaderApplication.isFirstLaunch);
        // Both permissions are requested in one call, which shows up as the system
        // request-permissions intent.
        assertEquals(2, shadowOf(welcome).getLastRequestedPermission().requestedPermissions.length);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(welcome).getNextStartedActivity().getAction());

        // Not granted: nothing is fetched or started, the welcome screen stays.
        ShadowLooper.idleMainLooper(10, SECONDS);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(PrefsUtil.getString(app, "ggid"));
        assertFalse(welcome.isFinishing());

        // Pressing gointo starts MainActivity exactly 2000 ms after the click, not at 1999.
        welcome.findViewById(R.id.gointo).performClick();
        ShadowLooper.idleMainLooper(1999, MILLISECONDS);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // The next launch asks again; the user allows both in the system dialog (it pauses the
        // screen, which resumes once answered): the startup chain goes on.
        ActivityController<WelcomeActivity> next = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The second launch sends no further shortcut and sees isFirstLaunch as false.
        assertEquals(1, shortcuts());
        assertFalse(ReaderApplication.isFirstLaunch);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(next.get()).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This pause and resume stands for the dialog closing. On resume the permissions are found
        // granted and the startup continues.
        next.pause().resume();
        awaitGgid();
        assertEquals(server.ggidFor(AppInfo.deviceId), PrefsUtil.getString(app, "ggid"));
        assertMainAfter(next.get(), 2000);
    }

    /**
     * Polls up to 200 rounds of 25 ms (about 5 s) until both the ggid and the "api_screen_new"
     * config are stored, idling the main looper so callbacks posted by the requests can run.
     */
    private void awaitGgid() throws InterruptedException {
        for (int i = 0; i < 200 && (PrefsUtil.getString(app, "ggid") == null || PrefsUtil.getString(app, "api_screen_new") == null); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void grantedStartupStoresGgidAndConfigStartsServiceAndOpensMain() throws Exception {
        WelcomeActivity welcome = launch(true);
        awaitGgid();
        String ggid = server.ggidFor(AppInfo.deviceId);
        assertEquals(ggid, PrefsUtil.getString(app, "ggid"));
        // The same ggid ends up in preferences, in the application's ggidEntity and in AppInfo.
        assertEquals(ggid, ReaderApplication.getInstance().ggidEntity.ggid);
        assertEquals(ggid, AppInfo.getInstance().ggid);
        // The config is stored as ApiReBean JSON. The server's answer has type "jrtt" and info_id
        // "9001".
        ApiReBean config = new Gson().fromJson(PrefsUtil.getString(app, "api_screen_new"), ApiReBean.class);
        assertEquals("jrtt", config.type);
        assertEquals("9001", config.info_id);

        // AppService is started with type 1002, and running one command makes it stop itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), service.getComponent().getClassName());
        assertEquals(1002, service.getIntExtra("type", 0));
        AppService appService = Robolectric.buildService(AppService.class, service).create().startCommand(0, 1).get();
        assertTrue(shadowOf(appService).isStoppedBySelf());

        assertMainAfter(welcome, 2000);
    }

    @Test
    public void storedConfigShowsTheTTSplashThenMain() {
        // With a "jrtt" config already stored, one looper idle is enough for the splash ad to
        // appear. The ad view here is a text reading "Ad " plus SPLASH_TT_ID.
        PrefsUtil.putString(app, "api_screen_new", "{\"type\":\"jrtt\",\"info_id\":\"7\",\"slot_id\":\"3\"}");
        WelcomeActivity welcome = launch(true);
        shadowOf(Looper.getMainLooper()).idle();
        // onAdLoad(-1): the welcome image and gointo give way to the ad.
        assertEquals(View.GONE, welcome.findViewById(R.id.iv_welcome).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.gointo).getVisibility());
        ViewGroup ads = welcome.findViewById(R.id.ads_rl);
        assertEquals("Ad " + GDTAdUtil.SPLASH_TT_ID, ((TextView) ads.getChildAt(0)).getText().toString());
        // The ad ends after 3 s (onAdLoad(1)), then the usual 2 s.
        assertMainAfter(welcome, 5000);
    }

    @Test
    public void storedFailureConfigShowsNoAdAndOpensMain() {
        // A stored "failure" type keeps the welcome image and adds no ad view, so MainActivity
        // follows after the plain 2 s.
        PrefsUtil.putString(app, "api_screen_new", "{\"type\":\"failure\"}");
        WelcomeActivity welcome = launch(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.iv_welcome).getVisibility());
        assertEquals(0, ((ViewGroup) welcome.findViewById(R.id.ads_rl)).getChildCount());
        assertMainAfter(welcome, 2000);
    }
}
