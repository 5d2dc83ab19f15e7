/*
 * Checks how GDTAdUtil routes splash and banner loads by ad type: which types put a view into the
 * container, and what they report through onAdLoad as type and data, and when. Every util() shares
 * the activity and the recording callback, so assertions compare the calls list as a whole and
 * clear it between cases. Ad views are found by descending through first children until a
 * TextView.
 */
package com.evrotia.bookv4.ad;

import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GDTAdUtilTest {

    /**
     * Each onAdLoad call recorded as "type:data", in call order.
     */
    private final List<String> calls = new ArrayList<>();
    private final AdCallback callback = new AdCallback() {
        @Override public void onAdLoad(int type, String data) { calls.add(type + ":" + data); }
        @Override public void onLoadView(View view) { }
        @Override public void lonLoadTTNativtView(View v, List<View> c, List<View> i, TTNativeAd ad) { }
        @Override public void onLoadTTReward(TTRewardVideoAd ad) { }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private GDTAdUtil util(ViewGroup container) {
        GDTAdUtil util = new GDTAdUtil(activity, container);
        // These two values come back in splash reports as info_id=7&slot_id=3.
        util.setFeedBackParam("7", "3");
        util.setAdCallback(callback);
        return util;
    }

    private static String text(ViewGroup group) {
        View child = group.getChildAt(0);
        // Follows only the first child at each level until it reaches a TextView.
        return child instanceof TextView ? ((TextView) child).getText().toString() : text((ViewGroup) child);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashRoutesByType() {
        FrameLayout container = new FrameLayout(activity);
        // 9 matches no named type; for all five, nothing is reported and nothing is added even
        // after 5 s of looper time.
        for (int type : new int[]{GDTAdUtil.BD_TYPE, GDTAdUtil.HX_TYPE, GDTAdUtil.WM_TYPE, GDTAdUtil.MT_TYPE, 9}) {
            util(container).fetchSplashAD(null, callback, type);
        }
        ShadowLooper.idleMainLooper(5, SECONDS);
        assertEquals(Collections.emptyList(), calls);
        assertEquals(0, container.getChildCount());

        for (int type : new int[]{GDTAdUtil.GDT_TYPE, GDTAdUtil.JRTT_TYPE}) {
            calls.clear();
            container.removeAllViews();
            // A fresh util per type, after clearing both the recorded calls and the container, so
            // each type is checked on its own.
            util(container).fetchSplashAD(null, callback, type);
            idle();
            // Right after loading, only the -1 report carrying the feedback params has arrived.
            assertEquals(asList("-1:info_id=7&slot_id=3"), calls);
            assertEquals(type == GDTAdUtil.GDT_TYPE ? "Ad " + GDTAdUtil.SPLASH_ID : "Ad " + GDTAdUtil.SPLASH_TT_ID, text(container));
            // Three more seconds of looper time bring the second report, type 1, with the same
            // data.
            ShadowLooper.idleMainLooper(3, SECONDS);
            assertEquals(asList("-1:info_id=7&slot_id=3", "1:info_id=7&slot_id=3"), calls);
        }
    }

    @Test
    public void bannerRoutesByType() {
        FrameLayout container = new FrameLayout(activity);
        GDTAdUtil util = util(container);
        // With false as the first argument, even a GDT load adds nothing.
        util.loadBanner(false, GDTAdUtil.GDT_TYPE, "p");
        for (int type : new int[]{GDTAdUtil.BD_TYPE, GDTAdUtil.WM_TYPE, GDTAdUtil.MT_TYPE, 9}) {
            util.loadBanner(true, type, "p");
        }
        idle();
        assertEquals(Collections.emptyList(), calls);
        assertEquals(0, container.getChildCount());

        util.loadBanner(true, GDTAdUtil.GDT_TYPE, "p");
        idle();
        // A shown GDT banner reports 0 with null data and puts a view reading "Ad p" into the
        // container.
        assertEquals(asList("0:null"), calls);
        assertEquals("Ad p", text(container));

        calls.clear();
        FrameLayout ht = new FrameLayout(activity);
        util(ht).loadBanner(true, GDTAdUtil.HT_TYPE, "h");
        idle();
        assertEquals(asList("0:null"), calls);
        assertEquals("Ad h", text(ht));

        // TT: 0 on load and again on show.
        calls.clear();
        FrameLayout tt = new FrameLayout(activity);
        util(tt).loadBanner(true, GDTAdUtil.JRTT_TYPE, "t");
        idle();
        assertEquals(asList("0:null", "0:null"), calls);
        assertEquals("Ad t", text(tt));

        // No pos id: GDT reports -1, TT only hides its container.
        calls.clear();
        // The GDT call gets a new container; the TT call reuses tt, which is why tt's visibility
        // is what gets checked.
        util(new FrameLayout(activity)).loadBanner(true, GDTAdUtil.GDT_TYPE, null);
        util(tt).loadBanner(true, GDTAdUtil.JRTT_TYPE, null);
        idle();
        assertEquals(asList("-1:null"), calls);
        assertEquals(View.GONE, tt.getVisibility());

        // GDT, TT, then GDT again in one container: the GDT banner takes the TT one's place.
        util.loadBanner(true, GDTAdUtil.JRTT_TYPE, "t");
        idle();
        util.loadBanner(true, GDTAdUtil.GDT_TYPE, "p");
        idle();
        // One child, not two: the later load replaces the earlier view instead of stacking on it.
        assertEquals(1, container.getChildCount());
        assertEquals("Ad p", text(container));
    }
}
