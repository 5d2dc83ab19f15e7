// Stand-in for the Tencent GDT ad SDK: the banner callbacks; the callers override the ones they need.
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(AdError error);

    public abstract void onADReceiv();

    public void onADLeftApplication() {
    }

    public void onADClicked() {
    }
}
