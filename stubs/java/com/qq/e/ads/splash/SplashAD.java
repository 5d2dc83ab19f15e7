// Stand-in for the Tencent GDT ad SDK: a splash ad that fetches and shows itself in the container
// it is made with. On the main thread it adds a plain view (the slot id as text), reports present
// and exposure, ticks each second, and is dismissed after 3 s.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    static final long COUNTDOWN_MS = 3000;
    static final long TICK_MS = 1000;
    static final int ERROR_NO_CONTAINER = -1;
    static final int ERROR_NO_POS_ID = -2;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * skipContainer is kept as the caller's own view (its clicks stay the caller's); fetchDelay is
     * not used, the stand-in answers at once.
     */
    public SplashAD(final Activity activity, final ViewGroup container, View skipContainer,
                    String appId, final String posId, final SplashADListener listener, int fetchDelay) {
        // appId is ignored here, as in BannerView; the real SDK identifies the app by it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (container == null) {
                    listener.onNoAD(new AdError(ERROR_NO_CONTAINER, "no container"));
                    return;
                }
                if (posId == null || posId.length() == 0) {
                    listener.onNoAD(new AdError(ERROR_NO_POS_ID, "no pos id"));
                    return;
                }
                show(activity, container, posId, listener);
            }
        });
    }

    private void show(Activity activity, ViewGroup container, String posId,
                      final SplashADListener listener) {
        TextView view = new TextView(activity);
        view.setText("Ad " + posId);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADPresent();
        listener.onADExposure();
        for (long left = COUNTDOWN_MS; left > 0; left -= TICK_MS) {
            final long remaining = left;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onADTick(remaining);
                }
            }, COUNTDOWN_MS - left);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onADDismissed();
            }
        }, COUNTDOWN_MS);
    }
}
