// Stand-in for the ByteDance (Pangle) ad SDK: the manager that makes a TTAdNative per context.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
