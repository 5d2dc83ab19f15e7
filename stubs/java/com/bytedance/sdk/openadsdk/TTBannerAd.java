// Stand-in for the ByteDance (Pangle) ad SDK: a banner ad whose view is its title as text.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class TTBannerAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView view;
    private AdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private int slideIntervalTime;

    TTBannerAd(Context context, AdSlot slot) {
        view = TTAdNative.plainView(context, slot);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(v, TTAdNative.INTERACTION_TYPE);
                }
            }
        });
    }

    public View getBannerView() {
        return view;
    }

    public int getInteractionType() {
        return TTAdNative.INTERACTION_TYPE;
    }

    /** Kept only: the plain banner has one ad and does not slide. */
    public void setSlideIntervalTime(int millis) {
        slideIntervalTime = millis;
    }

    /** Keeps the listener and reports the banner as shown on the main thread. */
    public void setBannerInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TTBannerAd.this.listener != null) {
                    TTBannerAd.this.listener.onAdShow(view, TTAdNative.INTERACTION_TYPE);
                }
            }
        });
    }

    /** Kept only: the plain banner shows no dislike icon. */
    public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
