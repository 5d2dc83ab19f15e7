package com.evrotia.bookv4.ad;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.List;

/**
 * What the ad helpers report to the screen that shows the ad.
 */
public interface AdCallback {

    /**
     * Splash: 1 finished, 2 timed out, 3 failed, -1 shown; banner: 0 received or shown, -1 none.
     * data is the feedback param, or the error message on failure.
     */
    void onAdLoad(int type, String data);

    /**
     * The loaded ad's view, handed to the screen to place.
     */
    void onLoadView(View view);

    /** A native ad's view with the views that take clicks and the creative views. */
    void lonLoadTTNativtView(View view, List<View> clickViews, List<View> creativeViews, TTNativeAd ad);

    /**
     * A loaded TT reward video ad, handed to the screen to show.
     */
    void onLoadTTReward(TTRewardVideoAd ad);
}
