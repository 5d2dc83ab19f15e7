// Stand-in for the ByteDance (Pangle) ad SDK: a splash ad. Its view is the title as text; once
// the caller sets its listener it reports the show, then ends with onAdTimeOver after 3 s.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TTSplashAd {

    static final long COUNTDOWN_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView view;
    private AdInteractionListener listener;
    private boolean started;

    TTSplashAd(Context context, AdSlot slot) {
        view = TTAdNative.plainView(context, slot);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(v, TTAdNative.INTERACTION_TYPE);
                }
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    /** Starts the countdown the first time; a later call only swaps the listener. */
    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        if (started) {
            return;
        }
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TTSplashAd.this.listener != null) {
                    TTSplashAd.this.listener.onAdShow(view, TTAdNative.INTERACTION_TYPE);
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TTSplashAd.this.listener != null) {
                    TTSplashAd.this.listener.onAdTimeOver();
                }
            }
        }, COUNTDOWN_MS);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
