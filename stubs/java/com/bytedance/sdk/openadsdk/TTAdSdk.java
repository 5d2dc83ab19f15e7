// Stand-in for the ByteDance (Pangle) ad SDK: its entry point, which hands out the TTAdManager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {

    private static TTAdManager manager;

    private TTAdSdk() {
    }

    public static synchronized TTAdManager init(Context context, TTAdConfig config) {
        // Only logs; the real SDK initializes from the context and the config, which this stub
        // ignores.
        Log.i("TTAdSdk", "init appId=" + (config == null ? null : config.appId));
        return getAdManager();
    }

    /** The one manager; made on first use, so it is there even before init. */
    public static synchronized TTAdManager getAdManager() {
        if (manager == null) {
            manager = new TTAdManager();
        }
        return manager;
    }
}
