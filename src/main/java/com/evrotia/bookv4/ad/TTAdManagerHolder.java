/*
 * Hands out the TT ad SDK's manager and sets up the SDK the first time it is asked for, using
 * TT_APP_ID and the app's name.
 */
package com.evrotia.bookv4.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.evrotia.bookv4.R;

/**
 * The TT ad SDK's manager, initialised once on first use.
 */
public class TTAdManagerHolder {

    public static String TT_APP_ID = "YOUR_TT_APP_ID";

    private static boolean sInit;

    public static TTAdManager getInstance(Context context) {
        doInit(context);
        return TTAdSdk.getAdManager();
    }

    /**
     * Synchronized so two first callers cannot both see sInit false; the flag is set only after
     * init returns, so an init that throws is tried again next call.
     */
    public static synchronized void doInit(Context context) {
        if (!sInit) {
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId(TT_APP_ID)
                    .appName(context.getString(R.string.app_name))
                    .build());
            sInit = true;
        }
    }
}
