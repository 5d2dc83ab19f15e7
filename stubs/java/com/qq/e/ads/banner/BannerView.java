// Stand-in for the Tencent GDT ad SDK: a banner view. loadAD() answers on the main thread: it
// shows a plain ad (the pos id as text) and calls onADReceiv, or onNoAD when there is no pos id.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {

    static final int ERROR_NO_POS_ID = -2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ADSize size;
    private final String posId;
    private AbstractBannerADListener listener;
    private int refreshSeconds;
    private boolean destroyed;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        // appId is ignored here; the real SDK identifies the app by it.
        this.size = size;
        this.posId = posId;
    }

    /** Kept only: the stand-in loads again only when loadAD() is called. */
    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (posId == null || posId.length() == 0) {
                    listener.onNoAD(new AdError(ERROR_NO_POS_ID, "no pos id"));
                    return;
                }
                showAd();
                listener.onADReceiv();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    private void showAd() {
        TextView view = new TextView(getContext());
        view.setText("Ad " + posId);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight((int) (size.height * getResources().getDisplayMetrics().density));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onADClicked();
                }
            }
        });
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
