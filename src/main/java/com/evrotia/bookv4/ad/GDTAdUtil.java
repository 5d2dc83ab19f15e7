/*
 * Loads splash and banner ads from several ad SDKs into a caller-supplied ViewGroup and reports
 * outcomes to an AdCallback as integer codes. fetchSplashAD and loadBanner pick a loader by
 * comparing a type against the *_TYPE constants. The com.qq.e path builds a SplashAD or a reusable
 * BannerView, while the bytedance path gets a TTAdNative from TTAdManagerHolder and inserts the
 * returned view itself. The container, the current callback and the BannerView bv are shared by
 * all loaders, so container must be set before any load, and it stays in use until onDestroy
 * clears it.
 */
package com.evrotia.bookv4.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import unnamed.DigestUtil;
import unnamed.StatsUtil;

public class GDTAdUtil implements View.OnClickListener {

    public static String APP_ID = "YOUR_APP_ID";
    public static String APP_KEY = "YOUR_APP_KEY";
    public static String APP_TOKEN = "YOUR_APP_TOKEN";
    /**
     * Computed once when the class is initialised, so assigning APP_KEY or APP_TOKEN later leaves
     * APP_SIGN holding the sign of the first values.
     */
    public static String APP_SIGN = new DigestUtil().sign(APP_KEY + APP_TOKEN);

    /**启动页广告id*/
    public static String SPLASH_ID = "6070834032206194";
    public static String SPLASH_TT_ID = "812528933";
    public static String SPLASH_ID_WM = "462601";
    /**阅读广告*/
    public static String BANNER_READ_ID = "8060746134139549";
    public static String BANNER_BD_READ_ID = "5832242";
    public static String BANNER_READ_ID_WM = "567603";

    public static String BANNER_HT_READ_ID = "1CKOVASUT00L0100007F00006FED9518";
    //书架广告
    public static String BANNER_ID = "7060443194438651";
    public static String BANNER_BD_BOOKSHELF_ID = "5832560";
    public static String BANNER_HT_BOOKSHELF_ID = "1CKOVASUT00L0100007F00006FED9518";
    public static String BANNER_BOOKSHELF_ID_WM = "159602";
    /**
     * 广告商类型
     */
    public static int GDT_TYPE = 0;
    /**
     * Both dispatchers compare against these with ==, and since they are not final, reassigning
     * one changes routing. CSJ_TYPE matches no branch in either dispatcher, and fetchSplashAD has
     * no HT_TYPE branch, so such calls do nothing.
     */
    public static int JRTT_TYPE = 1;
    public static int BD_TYPE = 2;
    public static int HX_TYPE = 3;
    public static int HT_TYPE = 4;
    public static int WM_TYPE = 5;
    public static int MT_TYPE = 6;
    public static int CSJ_TYPE = 7;

    /**
     * Stays null until setFeedBackParam runs; splash show, skip, time-over and dismiss events pass
     * it to the callback.
     */
    private String feedBackParam;//给后台上报的数据

    private Activity activity;
    private AdCallback adCallback;
    public ViewGroup container;
    public BannerView bv;

    public GDTAdUtil(Activity activity) {
        this.activity = activity;
    }

    public GDTAdUtil(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public void setViewGroup(ViewGroup container){
        this.container = container;
    }

    /**
     * Joins the pair without any encoding, e.g. param "42" and slot "7" give
     * "info_id=42&slot_id=7". Each call replaces the previous value.
     */
    public void setFeedBackParam(String param,String slot){
        StringBuffer sb = new StringBuffer();
        sb.append("info_id=").append(param);
        sb.append("&slot_id=").append(slot);
        feedBackParam = sb.toString();
    }

    private SplashAD splashAD;

    public static void init(Context context) {
        TTAdManagerHolder.doInit(context);
    }


    /**
     * Always returns true, whatever the state of this object.
     */
    public boolean ad() {
        return true;
    }

    private static final String APP_ID_XM = "YOUR_XM_APP_ID";
    private static String TAG = "com.evrotia.bookv4.ad.GDTAdUtil";


    /**
     * The callback is stored first so that the listeners the loader creates see it. Only the
     * GDT_TYPE and JRTT_TYPE branches send an ad_requst count, and it is sent right after the load
     * call, before any result arrives.
     */
    public void fetchSplashAD(View splashHolder, AdCallback adCallback,int type) {
        this.adCallback = adCallback;
        if (type == GDT_TYPE) {//广点通广告
            loadSplashGDT(splashHolder);
            StatsUtil.report(activity, "gdp","ad_requst", 1,SPLASH_ID);//广告请求
        } else if (type == JRTT_TYPE) {//今日头条
            loadSpalashTT();
            StatsUtil.report(activity, "jrtt","ad_requst", 1,SPLASH_TT_ID);//广告请求
        } else if (type == BD_TYPE) {//百度广告
            loadSplashBD();
        } else if (type == HX_TYPE) {
            loadSplashHX(splashHolder);
        } else if (type == WM_TYPE) {
            loadSplashWM();
        } else if (type == MT_TYPE) {
            loadSplashMT();
        }
    }

    private void loadSplashMT() {

    }

    private void loadSplashWM() {

    }

    private void loadSplashBD() {

    }

    private void loadSplashHX(View splashHolder) {

    }

    /**
     * 广点通启动页加载
     * @param splashHolder
     */
    private void loadSplashGDT(View splashHolder){
        // The SplashAD gets container as its parent and splashHolder as its extra view; no later
        // call is made on splashAD here, so the request starts from construction. Codes sent to
        // the callback: -1 with feedBackParam when shown, 1 with feedBackParam when dismissed, and
        // 3 with the SDK error message on failure.
        splashAD = new SplashAD(activity, container, splashHolder, APP_ID, SPLASH_ID, new SplashADListener() {
            @Override
            public void onADDismissed() {
                Log.e("GDT","onADDismissed");
                if (adCallback != null) {
                    adCallback.onAdLoad(1,feedBackParam);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // The trailing "-1" tags this failure in the ad_requst_re count; the bytedance
                // splash sends "-1" for errors and "-2" for its timeout.
                StatsUtil.report(activity, "gdp","ad_requst_re", 1,SPLASH_ID,"-1");
                Log.e("GDT","onNoAD");
                Log.e("StartActivity", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
                if (adCallback != null) {
                    adCallback.onAdLoad(3, adError.getErrorMsg());
                }
            }

            @Override
            public void onADPresent() {
                Log.e("GDT","onADPresent");
                StatsUtil.report(activity, "gdp","f000",1,SPLASH_ID);
                if (adCallback != null) {
                    adCallback.onAdLoad(-1,feedBackParam);
                }
            }

            @Override
            public void onADClicked() {
                StatsUtil.report(activity, "gdp","a000",1,SPLASH_ID);
            }

            @Override
            public void onADTick(long l) {

            }

            @Override
            public void onADExposure() {
                Log.e("GDT","onADExposure");
            }
        }, 0);
    }

    /**
     * 今日头条启动页
     */
    private void loadSpalashTT(){
        // Asks for a 1080x1920 image under SPLASH_TT_ID. The 2000 passed to loadSplashAd is paired
        // with onTimeout, which reports code 2 with a null message.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(SPLASH_TT_ID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        TTAdNative ttAdNative = TTAdManagerHolder.getInstance(activity).createAdNative(activity);
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String msg) {
                StatsUtil.report(activity, "jrtt","ad_requst_re", 1,SPLASH_TT_ID,"-1");
                Log.e("GDT","code:" + i + ",m:" + msg);
                if (adCallback != null) {
                    adCallback.onAdLoad(3, msg);
                }
            }

            @Override
            public void onTimeout() {
                StatsUtil.report(activity, "jrtt","ad_requst_re", 1,SPLASH_TT_ID,"-2");
                Log.e("GDT","onTimeout:");
                if (adCallback != null) {
                    adCallback.onAdLoad(2, null);
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                Log.e("GDT","onSplashAdLoad:");
                // A null ad ends the flow with no callback at all, so the caller receives neither
                // a show code nor an error code.
                if(ttSplashAd == null){
                    return;
                }
                Log.e("GDT","onSplashAdLoad111:");
                // Code -1 is sent before the view is attached. Container must already be set
                // through the constructor or setViewGroup, because it is cleared and reused just
                // below.
                if (adCallback != null) {
                    adCallback.onAdLoad(-1,feedBackParam);
                }
                //获取SplashView
                View view = ttSplashAd.getSplashView();
                container.removeAllViews();
                //把SplashView 添加到ViewGroup中
                container.addView(view);
                //设置广告交互监听回调
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        StatsUtil.report(activity, "jrtt","a000",1,SPLASH_TT_ID);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        StatsUtil.report(activity, "jrtt","f000",1,SPLASH_TT_ID);
                    }

                    @Override
                    public void onAdSkip() {
                        // Skip and the natural end both report 1, the same code the com.qq.e
                        // splash uses for dismissal, so the caller can treat all three endings
                        // alike.
                        if (adCallback != null) {
                            adCallback.onAdLoad(1,feedBackParam);
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        if (adCallback != null) {
                            adCallback.onAdLoad(1,feedBackParam);
                        }
                    }
                });
            }
        }, 2000);
    }

    public void setAdCallback(AdCallback adCallback) {
        this.adCallback = adCallback;
    }

    /**
     * A false doLoad returns before any work. HT_TYPE reuses the com.qq.e banner path with pos as
     * its slot, and the bytedance path uses pos as its code id.
     */
    public void loadBanner(boolean doLoad, int type, String pos) {
        if (!doLoad) {
            return;
        }
        if (type == GDT_TYPE) {
            loadBannerGDT(pos);
        } else if (type == JRTT_TYPE) {
            loadBannerTT(pos);
        } else if (type == BD_TYPE) {
            loadBannerBD(pos);
        } else if (type == HT_TYPE) {
            loadBannerGDT(pos);
        } else if (type == WM_TYPE) {
            loadBannerWM(pos);
        } else if (type == MT_TYPE) {
            loadBannerMT();
        }
    }

    private void loadBannerGDT(String pos){
        // The banner view is built only once. Later calls reuse it, so a new pos is ignored until
        // bv is destroyed and set back to null; it goes back into container when a TT banner took
        // its place.
        if (bv == null) {
            bv = new BannerView(activity, ADSize.BANNER, APP_ID, pos);
            // The 30 is handed to the SDK as the banner's auto-refresh interval.
            bv.setRefresh(30);
            bv.setADListener(new AbstractBannerADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    Log.e("GDT","msg:" + adError.getErrorMsg() + ",code:" + adError.getErrorCode());
                    if (adCallback != null) {
                        // Banner codes differ from splash codes: here -1 means no ad and carries a
                        // null message, and 0 means an ad was received or shown.
                        adCallback.onAdLoad(-1,null);
                    }
                }

                @Override
                public void onADReceiv() {
                    Log.e("GDT","ONBannerReceive");
                    if (adCallback != null) {
                        adCallback.onAdLoad(0, null);
                    }
                }

                @Override
                public void onADLeftApplication() {
                    Log.e("GDT","onADLeftApplication");
                }

                @Override
                public void onADClicked() {
                    super.onADClicked();
                }
            });
            container.addView(bv);
        } else if (bv.getParent() == null) {
            container.removeAllViews();
            container.addView(bv);
        }
        // loadAD runs on every call, including reuse of an existing bv, and VISIBLE undoes an
        // earlier onDismiss.
        bv.loadAD();
        bv.setVisibility(View.VISIBLE);
    }

    private void loadBannerTT(String pos){
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(pos)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 100)
                .build();
        TTAdNative adNative = TTAdManagerHolder.getInstance(activity).createAdNative(activity);
        adNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int i, String msg) {
                Log.e("GDT","code:" + i + ",m:" + msg);
                // An error on this path hides the whole container instead of calling the callback,
                // so a caller waiting for a code gets none.
                container.setVisibility(View.GONE);
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ad) {
                if (ad == null) {
                    return;
                }
                View bannerView = ad.getBannerView();
                if (bannerView == null) {
                    return;
                }
                if (adCallback != null) {
                    adCallback.onAdLoad(0, null);
                }
                //设置轮播的时间间隔
                ad.setSlideIntervalTime(30 * 1000);
                // Slides change every 30 * 1000 = 30000 ms. Clearing the container also detaches
                // bv if it was showing; a later com.qq.e load then sees getParent() == null and
                // puts bv back.
                container.removeAllViews();
                //把Banner View 添加到ViewGroup中
                container.addView(bannerView);
                //设置广告互动监听回调
                ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // onAdShow sends 0 again, so one successful banner can deliver code 0
                        // twice, once on load and once on show.
                        if (adCallback != null) {
                            adCallback.onAdLoad(0, null);
                        }
                    }
                });
                ad.getInteractionType();
                //在banner中显示dislike icon
                ad.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    // Choosing a dislike reason only hides the container. The banner view stays
                    // attached and no callback is made, so a later load must make the container
                    // visible again itself.
                    @Override
                    public void onSelected(int i, String s) {
                        //用户选择不喜欢原因后，移除广告展示
                        container.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }

    private void loadBannerBD(String pos){

    }

    private void loadBannerMT(){

    }

    private void loadBannerHT(String pos){

    }

    private void loadBannerWM(String pos){

    }

    /**
     * Only hides bv; nothing is destroyed, so the next loadBannerGDT shows the same banner again.
     */
    public void onDismiss() {
        if (bv != null) {
            bv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Afterwards container is null, so setViewGroup must supply a new one before any further load.
     * bv is destroyed and nulled so that the next com.qq.e banner is built from scratch.
     */
    public void onDestroy() {
        container.removeAllViews();
        if (bv != null) {
            bv.destroy();
            bv = null;
        }
        container = null;
    }

    /**
     * Same teardown as onDestroy but container is kept, so a later loadBannerGDT builds a fresh
     * BannerView and takes the new pos.
     */
    public void doCloseBanner() {
        container.removeAllViews();
        if (bv != null) {
            bv.destroy();
            bv = null;
        }
    }

    public void doRefreshBanner(){

    }

    @Override
    public void onClick(View v) {

    }
}
