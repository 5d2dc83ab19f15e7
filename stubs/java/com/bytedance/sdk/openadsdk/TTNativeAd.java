// Stand-in for the ByteDance (Pangle) ad SDK: a native ad with a plain title and description and
// no images; the caller draws it in its own layout.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TTNativeAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdSlot slot;
    private Activity downloadActivity;
    private TTAppDownloadListener downloadListener;
    private ViewGroup container;
    private View dislikeView;

    TTNativeAd(AdSlot slot) {
        this.slot = slot;
    }

    public String getTitle() {
        return slot.title();
    }

    public String getDescription() {
        return slot.description();
    }

    public int getInteractionType() {
        return TTAdNative.INTERACTION_TYPE;
    }

    /** No images: always an empty list. */
    public List<TTImage> getImageList() {
        return new ArrayList<>();
    }

    /** No icon: always null. */
    public TTImage getIcon() {
        return null;
    }

    /** Kept only: plain ads download nothing. */
    public void setActivityForDownloadApp(Activity activity) {
        downloadActivity = activity;
    }

    /** Kept only: plain ads download nothing. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike();
    }

    /**
     * Clicks on the click views and the creative views go to the listener; the ad is reported
     * shown on the main thread. The container and the dislike view are kept as given (the caller
     * handles the dislike view's clicks itself).
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews, View dislikeView,
                                           final AdInteractionListener listener) {
        this.container = container;
        this.dislikeView = dislikeView;
        if (clickViews != null) {
            for (View v : clickViews) {
                if (v != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onAdClicked(view, TTNativeAd.this);
                            }
                        }
                    });
                }
            }
        }
        if (creativeViews != null) {
            for (View v : creativeViews) {
                if (v != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onAdCreativeClick(view, TTNativeAd.this);
                            }
                        }
                    });
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow(TTNativeAd.this);
                }
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
