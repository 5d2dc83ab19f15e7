/*
 * Loads ad-SDK ads for an Activity and hands them to an AdCallback: a rewarded video through
 * loadRewardAd and a single native ad through loadBannerAd. Each request, error, show and click is
 * reported through StatsUtil under "jrtt". A native result is inflated into the layout chosen by
 * type, attached to the container given through setLayout, and filled by setAdData. setAdData
 * registers click handling with the SDK, and a dislike action clears the container. The creative
 * button is kept in a field so that mDownloadListener can show download progress on it.
 */
package com.evrotia.bookv4.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.StatsUtil;
import unnamed.AppInfo;

public class TTDialogImpl {

    /**
     * Used to inflate the ad layout, create the SDK client, load images with Glide, show toasts
     * and check isFinishing before image loads.
     */
    private Activity context;
    private TTAdNative mTTAdNative;
    private AdCallback callback;
    private String codeId;
    /**
     * 0 selects the tt_native_ad layout and the stats code 3 for every report; any other value
     * selects layout_banner_native and codes 1 or 2.
     */
    private int type;
    private int layoutId;

    /**
     * Builds the TTAdNative client from the shared TTAdManagerHolder instance and picks layoutId
     * from type once, so a later change to type would not change the layout.
     */
    public TTDialogImpl(Activity context, AdCallback callback, int type, String codeId) {
        this.context = context;
        this.callback = callback;
        this.mTTAdNative = TTAdManagerHolder.getInstance(context).createAdNative(context);
        this.codeId = codeId;
        this.type = type;
        if (type == 0) {
            layoutId = R.layout.tt_native_ad;
        } else {
            layoutId = R.layout.layout_banner_native;
        }
    }

    /**
     * Must be called before the native ad arrives. With no container, the inflated view is still
     * filled and registered, but it is never attached.
     */
    public void setLayout(ViewGroup container) {
        mBannerContainer = container;
    }

    /**
     * Public and non-final, so any caller can replace it before loadRewardAd reads it.
     */
    public static String REWARD_TT_ID = "912528213";
    private TTRewardVideoAd mttRewardVideoAd;

    //reward
    public void loadRewardAd() {
        // The request is reported before loading, and onError reports "ad_requst_re" with -1, so
        // the two counts can be compared.
        StatsUtil.report(context, "jrtt", "ad_requst", 4, REWARD_TT_ID);
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(REWARD_TT_ID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                //奖励名称
                .setRewardName("分钟")
                //奖励数量
                .setRewardAmount(5)
                .setUserID(AppInfo.getInstance().userId)
                //设置扩展参数
                .setMediaExtra("media_extra")
                .setOrientation(1)
                .build();
        // Results come back asynchronously through this listener. onError only logs and reports,
        // and it never tells the callback.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String s) {
                Log.e("TTDialogImpl", s);
                StatsUtil.report(context, "jrtt", "ad_requst_re", 4, REWARD_TT_ID, -1 + "");
            }

            @Override
            public void onRewardVideoCached() {
                Log.e("TTDialogImpl", "rewardVideoAd video cached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // The loaded ad is kept in a field and given to the callback below; this class
                // never shows it.
                mttRewardVideoAd = ttRewardVideoAd;
                Log.e("TTDialogImpl", "rewardVideoAd loaded");

                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.e("TTDialogImpl", "rewardVideoAd show");
                        StatsUtil.report(context, "jrtt", "f000", 4, REWARD_TT_ID);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.e("TTDialogImpl", "rewardVideoAd bar click");
                        StatsUtil.report(context, "jrtt", "a000", 4, REWARD_TT_ID);
                    }

                    @Override
                    public void onAdClose() {
                        Log.e("TTDialogImpl", "rewardVideoAd close");
                    }

                    // The callback is told about a reward only here, with onAdLoad(1, "success"),
                    // when the video plays to its end. The result of onRewardVerify is only
                    // logged.
                    @Override
                    public void onVideoComplete() {
                        Log.e("TTDialogImpl", "rewardVideoAd complete");
                        if (callback != null) {
                            callback.onAdLoad(1, "success");
                        }
                    }

                    @Override
                    public void onVideoError() {
                        Log.e("TTDialogImpl", "rewardVideoAd error");
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s) {
                        Log.e("TTDialogImpl", "verify:" + b + " amount:" + i + " name:" + s);
                    }
                });
                // Toasts track the download of an app promoted by the reward ad. The active toast
                // uses mHasShowDownloadActive, so it appears once per download until onIdle resets
                // the flag.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long l, long l1, String s, String s1) {
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                            Toast.makeText(context.getApplicationContext(), "下载中，点击下载区域暂停", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onDownloadPaused(long l, long l1, String s, String s1) {
                        Toast.makeText(context.getApplicationContext(), "下载暂停，点击下载区域继续", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onDownloadFailed(long l, long l1, String s, String s1) {
                        Toast.makeText(context.getApplicationContext(), "下载失败，点击下载区域重新下载", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onDownloadFinished(long l, String s, String s1) {
                        Toast.makeText(context.getApplicationContext(), "下载完成，点击下载区域安装", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onInstalled(String s, String s1) {
                        Toast.makeText(context.getApplicationContext(), "安装完成，点击下载区域打开", Toast.LENGTH_LONG).show();
                    }
                });
                // Hands the ad to the caller only after both listeners are set, so callbacks from
                // a later show reach them.
                if (callback != null) {
                    callback.onLoadTTReward(mttRewardVideoAd);
                }
            }
        });
    }

    public static String BANNER_TT_DETAIL_ID = "912528939";
    private ViewGroup mBannerContainer;

    //banner
    public void loadBannerAd() {
        // Uses the codeId and type given to the constructor and requests exactly one native ad,
        // with image size 600 by 257.
        Log.e("GDT", "TTDialogImpl..load");
        if (type == 0) {
            StatsUtil.report(context, "jrtt", "ad_requst", 3, codeId);
        } else {
            StatsUtil.report(context, "jrtt", "ad_requst", 1, codeId);
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .setNativeAdType(1)
                .setAdCount(1)
                .build();
        mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.e("GDT", "code:" + i + ",m:" + s);
                if (type == 0) {
                    StatsUtil.report(context, "jrtt", "ad_requst_re", 3, codeId, -1 + "");
                } else {
                    StatsUtil.report(context, "jrtt", "ad_requst_re", 2, codeId, -1 + "");
                }
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                Log.e("GDT", "onNativeAdLoad");
                // Only the first ad of the list is used. A null entry stops the work before
                // anything is inflated.
                if (list.get(0) == null) {
                    return;
                }
                View itemView = LayoutInflater.from(context).inflate(layoutId, null);
                if (itemView == null) {
                    return;
                }
                // Drops the button from a previous ad so mDownloadListener stops writing to a view
                // that is about to be removed. setAdData then sets the field again.
                if (mCreativeButton != null) {
                    mCreativeButton = null;
                }
                // Replaces whatever the container held, so repeated loads show one ad at a time.
                if (mBannerContainer != null) {
                    mBannerContainer.removeAllViews();
                    mBannerContainer.addView(itemView);
                }
                setAdData(itemView, list.get(0));
            }
        });
    }

    private Button mCreativeButton;
    /**
     * Shared by the reward ad's download toasts. It is set by onDownloadActive and cleared by
     * onIdle.
     */
    private boolean mHasShowDownloadActive = false;

    /**
     * Fills the inflated view with the ad's title, description, image and icon, and sets up the
     * creative button by interaction type. It then registers the whole view as clickable and the
     * button as the creative area. Every view it looks up must exist in both layouts, or the casts
     * and setText calls fail.
     */
    private void setAdData(final View nativeView, final TTNativeAd nativeAd) {
        TextView tvName = (TextView) nativeView.findViewById(R.id.tv_native_ad_title);
        tvName.setText(nativeAd.getTitle());
        TextView tvDesc = (TextView) nativeView.findViewById(R.id.tv_native_ad_desc);
        tvDesc.setText(nativeAd.getDescription());
        final ImageView dislikeView = (ImageView) nativeView.findViewById(R.id.img_native_dislike);
        final ImageView iv_native_image = (ImageView) nativeView.findViewById(R.id.iv_native_image);
        final ImageView iv_native_icon = (ImageView) nativeView.findViewById(R.id.iv_native_icon);
        bindDislikeAction(nativeAd, dislikeView);
        mCreativeButton = (Button) nativeView.findViewById(R.id.btn_native_creative);
        // Only case 4 attaches the SDK to the Activity for app downloads and wires
        // mDownloadListener. Its button keeps the layout's text until the listener updates it. Any
        // type not listed hides the button.
        switch (nativeAd.getInteractionType()) {
            case 4: {
                nativeAd.setActivityForDownloadApp(context);
                mCreativeButton.setVisibility(View.VISIBLE);
                nativeAd.setDownloadListener(mDownloadListener);
                break;
            }
            case 5: {
                mCreativeButton.setVisibility(View.VISIBLE);
                mCreativeButton.setText("立即拨打");
                break;
            }
            case 3:
            case 2: {
                mCreativeButton.setVisibility(View.VISIBLE);
                mCreativeButton.setText("查看详情");
                break;
            }
            default: {
                mCreativeButton.setVisibility(View.GONE);
                break;
            }
        }
        // The whole ad view counts as a normal click area and the creative button as the creative
        // area. Both lists are passed to registerViewForInteraction and to the callback.
        List<View> tempClick = new ArrayList<>();
        tempClick.add(nativeView);
        List<View> tempCreat = new ArrayList<>();
        tempCreat.add(mCreativeButton);
        // Only the first image of the list is loaded, and only while the Activity is not
        // finishing.
        if (nativeAd.getImageList() != null && !nativeAd.getImageList().isEmpty()) {
            TTImage image = nativeAd.getImageList().get(0);
            if (image != null && image.isValid() && !context.isFinishing()) {
                Glide.with(context)
                        .load(image.getImageUrl())
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                iv_native_image.setImageDrawable(resource);
                                if (callback != null) {
                                    // The callback receives the view only after the main image has
                                    // loaded. An ad with no valid image, or a finishing Activity,
                                    // never reaches lonLoadTTNativtView.
                                    callback.lonLoadTTNativtView(nativeView, tempClick, tempCreat, nativeAd);
                                }
                            }
                        });
            }
        }
        // The icon loads on its own and does not take part in the callback.
        TTImage image = nativeAd.getIcon();
        if (image != null && image.isValid() && !context.isFinishing()) {
            Glide.with(context)
                    .load(image.getImageUrl())
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            iv_native_icon.setImageDrawable(resource);
                        }
                    });
        }
        // The SDK then reports clicks and shows through this listener, and it uses dislikeView as
        // the ad's dislike control.
        nativeAd.registerViewForInteraction((ViewGroup) nativeView, tempClick, tempCreat, dislikeView, new TTNativeAd.AdInteractionListener() {

            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (ad != null) {
                    Log.e("TTDialogImpl", "广告" + ad.getTitle() + "被点击");
                    // Click and show reports use code 3 for type 0 and 2 otherwise. The request
                    // report in loadBannerAd uses 1 for the second case.
                    if (type == 0) {
                        StatsUtil.report(context, "jrtt", "a000", 3, codeId);
                    } else {
                        StatsUtil.report(context, "jrtt", "a000", 2, codeId);
                    }
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    Log.e("TTDialogImpl", "广告" + ad.getTitle() + "被创意按钮被点击");
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (ad != null) {
                    Log.e("TTDialogImpl", "广告" + ad.getTitle() + "展示");
                    if (type == 0) {
                        StatsUtil.report(context, "jrtt", "f000", 3, codeId);
                    } else {
                        StatsUtil.report(context, "jrtt", "f000", 2, codeId);
                    }
                }
            }
        });
    }

    /**
     * Builds the SDK dislike dialog for this ad and opens it from dislikeView. Picking any reason
     * empties the container, and cancelling does nothing. If the SDK returns no dialog, tapping
     * the view does nothing.
     */
    private void bindDislikeAction(final TTNativeAd ad, View dislikeView) {
        final TTAdDislike ttAdDislike = ad.getDislikeDialog(context);
        if (ttAdDislike != null) {
            ttAdDislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int i, String s) {
                    if (mBannerContainer != null) {
                        mBannerContainer.removeAllViews();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
        dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ttAdDislike != null) {
                    ttAdDislike.showDislikeDialog();
                }
            }
        });
    }

    /**
     * Shared by every native ad with interaction type 4. It writes to whichever button the latest
     * setAdData stored, and it checks for null because the field is cleared on each new load.
     */
    private final TTAppDownloadListener mDownloadListener = new TTAppDownloadListener() {
        @Override
        public void onIdle() {
            if (mCreativeButton != null) {
                mCreativeButton.setText("开始下载");
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (mCreativeButton != null) {
                // A total of zero or less would divide by zero, so 0 percent is shown. Otherwise
                // the percent uses whole-number math with multiplication first. For example, 50 of
                // 200 bytes gives 5000 / 200 = 25, and 1 of 3 gives 100 / 3 = 33.
                if (totalBytes <= 0L) {
                    mCreativeButton.setText("下载中 percent: " + 0);
                } else {
                    mCreativeButton.setText("下载中 percent: " + (currBytes * 100 / totalBytes));
                }
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            if (mCreativeButton != null) {
                // Same guard and formula as the active state, so a paused download keeps its last
                // percent.
                if (totalBytes <= 0L) {
                    mCreativeButton.setText("下载暂停 percent: " + 0);
                } else {
                    mCreativeButton.setText("下载暂停 percent: " + (currBytes * 100 / totalBytes));
                }
            }
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            if (mCreativeButton != null) {
                mCreativeButton.setText("重新下载");
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (mCreativeButton != null) {
                mCreativeButton.setText("点击打开");
            }
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (mCreativeButton != null) {
                mCreativeButton.setText("点击安装");
            }
        }
    };

    /**
     * Public, non-final slot ids that callers can pass as codeId. They are not read anywhere in
     * this class.
     */
    public static String BANNER_TT_SEARCH_ID = "912528726";
    public static String BANNER_TT_CLASSIFY_ID = "912528033";
    public static String read_page_id = "912528840";

}
