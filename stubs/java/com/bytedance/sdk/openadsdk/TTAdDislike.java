// Stand-in for the ByteDance (Pangle) ad SDK: the dislike dialog. It has no UI: showing it
// reports the first reason as chosen, the way a user who taps "not interested" would.
package com.bytedance.sdk.openadsdk;

public class TTAdDislike {

    static final String REASON = "not interested";

    private DislikeInteractionCallback callback;

    TTAdDislike() {
    }

    public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
        this.callback = callback;
    }

    public void showDislikeDialog() {
        if (callback != null) {
            callback.onSelected(0, REASON);
        }
    }

    public interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
