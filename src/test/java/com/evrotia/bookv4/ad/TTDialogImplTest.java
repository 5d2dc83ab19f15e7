/*
 * Checks that TTDialogImpl's reward ad is handed to onLoadTTReward first, and that showing it
 * later reports success through onAdLoad.
 */
package com.evrotia.bookv4.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTDialogImplTest {

    @Test
    public void rewardAdIsHandedOverAndReportsSuccessWhenItsVideoCompletes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> got = new ArrayList<>();
        // Both callbacks append to got, so its order shows which came first: the ad object, then
        // the "type:data" report.
        new TTDialogImpl(activity, new AdCallback() {
            @Override public void onAdLoad(int type, String data) { got.add(type + ":" + data); }
            @Override public void onLoadView(View view) { }
            @Override public void lonLoadTTNativtView(View v, List<View> c, List<View> i, TTNativeAd ad) { }
            @Override public void onLoadTTReward(TTRewardVideoAd ad) { got.add(ad); }
        }, 1, TTDialogImpl.BANNER_TT_SEARCH_ID).loadRewardAd();
        // Lets the work posted to the main looper run before the callbacks are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one entry: the ad has arrived, but nothing has been reported before it is shown.
        assertEquals(1, got.size());
        ((TTRewardVideoAd) got.get(0)).showRewardVideoAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1:success", got.get(1));
    }
}
