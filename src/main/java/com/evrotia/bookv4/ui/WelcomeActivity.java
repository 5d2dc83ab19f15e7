/*
 * Runs the launch screen. On create it reads whether this is a first launch and, if so, installs a
 * home-screen shortcut; then it asks for phone-state and storage permissions. When the permission
 * dialog finishes, it sets up device info and fetches a ggid in the background. It then tries a
 * splash ad chosen from the JSON config stored under api_screen_new, requests that key again
 * through AdUtils, and starts AppService. In this class MainActivity is opened only through
 * goToMainDelayed, and the shared Handler holds that single pending start until it runs or
 * onDestroy clears it.
 */
package com.evrotia.bookv4.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ad.AdCallback;
import com.evrotia.bookv4.ad.AdUtils;
import com.evrotia.bookv4.ad.ApiReBean;
import com.evrotia.bookv4.ad.GDTAdUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.service.AppService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;
import unnamed.ApiClient;
import unnamed.GgidEntity;
import unnamed.AppInfo;
import unnamed.FileStorage;
import unnamed.PrefsUtil;
import unnamed.StringUtil;
import unnamed.LogUtil;
import unnamed.StoragePath;
import unnamed.ApiService;
import unnamed.StatisticsUtil;
import unnamed.ResultSubscriber;
import unnamed.RxUtil;
import unnamed.ServiceFactory;

/**
 * Is also the AdCallback handed to GDTAdUtil; of its callbacks only onAdLoad does anything here.
 */
public class WelcomeActivity extends Activity implements View.OnClickListener, AdCallback {

    private static final String TAG = "WelcomeActivity";
    private ImageView welcomeImage;
    private RelativeLayout adContainer;
    private View goIntoButton = null;
    /**
     * Built during field initialisation on the main thread, so its runnables run on the UI thread;
     * goToMainDelayed and onDestroy clear it completely, so it holds at most one pending
     * MainActivity start.
     */
    private Handler handler = new Handler();

    /**
     * Stays true until createShortcut stores false under the key isfrist; onCreate also copies it
     * to ReaderApplication.isFirstLaunch.
     */
    private boolean isFirstLaunch;
    private SharedPreferences prefs;
    private String versionType;
    private Gson adConfig = new GsonBuilder().create();
    boolean splashDone = false;
    public boolean splashShown = false;
    /**
     * Set only by the jrtt branch of loadSplashAd; onAdLoad checks it for type -1 to decide
     * whether to hide the gointo button.
     */
    private boolean isJrttSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        StatisticsUtil.setDebugMode(true);
        initViews();

        // Mode 0 is Context.MODE_PRIVATE; a missing isfrist key reads as true, so a fresh install
        // counts as a first launch.
        prefs = getSharedPreferences("first", 0);
        isFirstLaunch = prefs.getBoolean("isfrist", true);
        ReaderApplication.isFirstLaunch = isFirstLaunch;
        // Must come after prefs is assigned, because createShortcut writes the first-launch flag
        // through it.
        createShortcut(isFirstLaunch);

        versionType = getString(R.string.version_type);
        // Device setup, ad loading and the service start happen only in onFinish below, so none of
        // them run until the permission dialog finishes.
        requestPermissions();
    }

    private void initViews() {
        welcomeImage = (ImageView) findViewById(R.id.iv_welcome);
        adContainer = (RelativeLayout) findViewById(R.id.ads_rl);
        goIntoButton = findViewById(R.id.gointo);

        // onClick acts only on the R.id.gointo id, so this listener is what lets the user skip the
        // wait.
        goIntoButton.setOnClickListener(this);
    }

    /**
     * 申请动态权限
     */
    private void requestPermissions() {
        //需要添加的权限数组
        List<PermissionItem> pers = new ArrayList<>();
        pers.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, getResources().getString(R.string.check_per_phone), R.drawable.permission_ic_phone));
        pers.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, getResources().getString(R.string.check_per_file), R.drawable.permission_ic_storage));


        // Results come back through the callback; only onFinish moves startup forward, while
        // onClose, onDeny and onGuarantee only log.
        HiPermission.create(this)
                .title(getResources().getString(R.string.per_tip1))
                .msg(getResources().getString(R.string.per_tip2, getResources().getString(R.string.app_name)))
                .permissions(pers)
                .animStyle(R.style.PermissionAnimFade)
                .checkMutiPermission(new PermissionCallback() {

                    @Override
                    public void onClose() {
                        Log.e("", "onClose");
                    }

                    @Override
                    public void onFinish() {
                        AppInfo.getInstance().init(WelcomeActivity.this);

                        // initDeviceId runs only when init has left the device id empty.
                        if (StringUtil.isEmpty(AppInfo.deviceId)) {
                            AppInfo.getInstance().initDeviceId(WelcomeActivity.this);
                        }
                        loadGgid();

                        // loadSplashAd reads the config already stored under api_screen_new, and
                        // only afterwards does loadScreenApi request that key. On a run with
                        // nothing stored, no ad is tried and MainActivity opens after the delay.
                        loadSplashAd();
                        loadScreenApi();
                        startAppService();
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        Log.e("", "onDeny");
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        Log.e("", "onGuarantee");
                    }

                });
    }

    private void loadGgid() {
        // On success the ggid is kept in three places: the ggid preference, the application object
        // and AppInfo. startMainActivity later reads the preference copy. On failure the error is
        // only logged, so any previously stored ggid stays as it was.
        ServiceFactory.create(ApiService.class).getGgid(ApiClient.newParams())
                .compose(RxUtil.<GgidEntity>transformer())
                .subscribe(new ResultSubscriber<GgidEntity>() {

                    @Override
                    protected void onError(String errorMsg) {

                        LogUtil.log(errorMsg);
                    }

                    @Override
                    protected void onSuccess(GgidEntity ggidEntity) {
                        //保存ggid
                        PrefsUtil.putString(WelcomeActivity.this, "ggid", ggidEntity.ggid);
                        ReaderApplication.getInstance().ggidEntity = ggidEntity;
                        AppInfo.getInstance().ggid = ggidEntity.ggid;
                        LogUtil.log("ggid:" + ggidEntity.ggid);


                    }
                });
    }

    /**
     * 加载开屏广告
     */
    public void loadSplashAd() {
        String jsonStr = PrefsUtil.getString(WelcomeActivity.this, "api_screen_new");
        LogUtil.log("jsonStr:" + jsonStr);
        // Applies to both a missing and an empty stored config: no ad is attempted and
        // MainActivity opens after the usual 2000 ms.
        if (TextUtils.isEmpty(jsonStr)) {
            goToMainDelayed();
        } else {

            // Gson throws on text that is not valid JSON; otherwise the type field of the parsed
            // bean picks the branch below.
            ApiReBean reBean = new Gson().fromJson(jsonStr, ApiReBean.class);
            // As on the search screen, every ad type but "failure" (no ad) shows the jrtt splash.
            if (!"failure".equals(reBean.type)) {
                // A null type also ends up here, because equals is called on the literal. The
                // switch therefore never sees null.
                reBean.type = "jrtt";
            }
            switch (reBean.type) {
                case "failure":
                    goToMainDelayed();
                    break;
                case "jrtt":
                    // Recorded before the fetch so that a later onAdLoad(-1) knows to hide the
                    // gointo button.
                    isJrttSplash = true;
                    GDTAdUtil gdtAdUtil = new GDTAdUtil(WelcomeActivity.this, adContainer);
                    // When ad() is false no fetch is made and MainActivity opens after the delay.
                    // Otherwise leaving the screen waits for onAdLoad or a gointo tap.
                    if (gdtAdUtil.ad()) {
                        gdtAdUtil.setFeedBackParam(reBean.info_id, reBean.slot_id);
                        // The gointo view goes to the ad helper, and this activity is passed as
                        // the callback that receives onAdLoad.
                        gdtAdUtil.fetchSplashAD(goIntoButton, WelcomeActivity.this, GDTAdUtil.JRTT_TYPE);
                    } else {
                        goToMainDelayed();
                    }
                    break;
                case "gdp":
                    GDTAdUtil gdtAdUtilgdp = new GDTAdUtil(WelcomeActivity.this, adContainer);
                    if (gdtAdUtilgdp.ad()) {
                        gdtAdUtilgdp.setFeedBackParam(reBean.info_id, reBean.slot_id);
                        gdtAdUtilgdp.fetchSplashAD(goIntoButton, WelcomeActivity.this, GDTAdUtil.GDT_TYPE);
                    } else {
                        goToMainDelayed();
                    }
                    break;
                case "bd":
                    GDTAdUtil gdtAdUtilbd = new GDTAdUtil(WelcomeActivity.this, adContainer);
                    if (gdtAdUtilbd.ad()) {
                        gdtAdUtilbd.setFeedBackParam(reBean.info_id, reBean.slot_id);
                        gdtAdUtilbd.fetchSplashAD(goIntoButton, WelcomeActivity.this, GDTAdUtil.BD_TYPE);
                    } else {
                        goToMainDelayed();
                    }
                    break;
                case "hx":
                    GDTAdUtil gdtAdUtilhx = new GDTAdUtil(WelcomeActivity.this, adContainer);
                    if (gdtAdUtilhx.ad()) {

                        // Unlike the jrtt path, these branches hide the gointo button before
                        // fetching.
                        if (goIntoButton.getVisibility() == View.VISIBLE) {
                            goIntoButton.setVisibility(View.GONE);
                        }
                        gdtAdUtilhx.setFeedBackParam(reBean.info_id, reBean.slot_id);
                        gdtAdUtilhx.fetchSplashAD(goIntoButton, WelcomeActivity.this, GDTAdUtil.HX_TYPE);
                    } else {
                        goToMainDelayed();
                    }
                    break;
                case "wm":
                    GDTAdUtil gdtAdUtilwm = new GDTAdUtil(WelcomeActivity.this, adContainer);
                    if (gdtAdUtilwm.ad()) {

                        if (goIntoButton.getVisibility() == View.VISIBLE) {
                            goIntoButton.setVisibility(View.GONE);
                        }
                        gdtAdUtilwm.setFeedBackParam(reBean.info_id, reBean.slot_id);
                        gdtAdUtilwm.fetchSplashAD(goIntoButton, WelcomeActivity.this, GDTAdUtil.WM_TYPE);
                    } else {
                        goToMainDelayed();
                    }
                    break;
                case "mt":
                    GDTAdUtil gdtAdUtilmt = new GDTAdUtil(WelcomeActivity.this, adContainer);
                    if (gdtAdUtilmt.ad()) {

                        if (goIntoButton.getVisibility() == View.VISIBLE) {
                            goIntoButton.setVisibility(View.GONE);
                        }
                        gdtAdUtilmt.setFeedBackParam(reBean.info_id, reBean.slot_id);
                        gdtAdUtilmt.fetchSplashAD(goIntoButton, WelcomeActivity.this, GDTAdUtil.MT_TYPE);
                    } else {
                        goToMainDelayed();
                    }
                    break;
                default:
                    goToMainDelayed();
                    break;

            }
        }

        // This runs on every path, so taps on the welcome image reach onClick, where its id
        // matches no case.
        welcomeImage.setOnClickListener(this);

    }

    private void loadScreenApi() {

        // Work runs on the io scheduler and results arrive on the main thread. The success handler
        // returns early on a null bean or a failure type and does nothing more, so this subscriber
        // stores nothing itself. Errors are only logged.
        AdUtils.loadApi(ApiReBean.class, "api_screen_new")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiReBean>() {
                    @Override
                    public void accept(ApiReBean reBean) {
                        if (reBean == null) {
                            return;
                        }
                        switch (reBean.type) {
                            case "failure":
                                return;
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtil.log("accept 2>>" + throwable.getMessage());
                    }
                });


    }

    /**
     * Waits 2000 ms before opening MainActivity. A later call starts the wait again, so
     * MainActivity opens once.
     */
    private void goToMainDelayed() {
        // Passing null removes every pending runnable on this handler; this is what stops repeated
        // calls from stacking. For example, a gointo tap 1500 ms after onAdLoad(1) drops the first
        // wait, so MainActivity opens 2000 ms after the tap, 3500 ms after the ad result.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //不是推送的
                startMainActivity(null);
            }
        }, 2000);
    }

    private void startMainActivity(String pushdata) {
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        intent.putExtra("push", pushdata);
        String ggid = PrefsUtil.getString(WelcomeActivity.this, "ggid");
        // When getString returns null, for example before any loadGgid success, the name used is
        // tourist, so the file read is StoragePath.PREFIX + "tourist_" + StoragePath.SUFFIX.
        if (ggid == null) {
            ggid = "tourist";
        } else {
            ggid = PrefsUtil.getString(WelcomeActivity.this, "ggid");
        }
        String bookinfo = FileStorage.read(StoragePath.PREFIX + ggid + "_" + StoragePath.SUFFIX);
        if (!StringUtil.isEmpty(bookinfo) && !StringUtil.isEmpty(bookinfo)) {
            "{}\n".equals(bookinfo);
        }
        startActivity(intent);
        // finish follows startActivity so the welcome screen does not stay on the back stack
        // beneath MainActivity.
        finish();
        // Called right after startActivity and finish, so the fade animations replace the default
        // transition for this switch.
        this.overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the newest intent rather than the one that created
        // the activity.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtil.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending MainActivity start so that it cannot fire after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void startAppService() {
        Intent appService = new Intent(WelcomeActivity.this, AppService.class);
        appService.putExtra("type", 1002);
        startService(appService);
    }

    /**
     * Runs only on a first launch. It broadcasts the launcher INSTALL_SHORTCUT intent, with
     * duplicate set to false, for a shortcut that opens this activity as a MAIN/LAUNCHER entry. It
     * then stores isfrist as false so later launches skip this step.
     */
    private void createShortcut(boolean isFirstLaunch) {
        if (isFirstLaunch) {
            Intent shortcutintent = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            shortcutintent.putExtra("duplicate", false);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(
                            getApplicationContext(), R.drawable.ic_launcher));
            Intent intent = new Intent(getApplicationContext(),
                    WelcomeActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            sendBroadcast(shortcutintent);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isfrist", false);
            // commit writes synchronously, so the flag is saved before onCreate continues.
            editor.commit();
        }

    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // There is no break, but gointo is the only case, so nothing falls through.
        switch (v.getId()) {
            case R.id.gointo:
                goToMainDelayed();
        }
    }

    /**
     * Empty AdCallback method; this screen responds to ads only through onAdLoad.
     */
    @Override
    public void onLoadView(View view) {

    }

    @Override
    public void lonLoadTTNativtView(View viewGroup, List<View> mutable, List<View> immutable, TTNativeAd ttNativeAd) {

    }

    @Override
    public void onLoadTTReward(TTRewardVideoAd ad) {

    }


    /**
     * Types 1 to 4 all schedule MainActivity through goToMainDelayed. Type -1 hides the welcome
     * image, and also the gointo button when the jrtt splash was requested, but does not navigate.
     * Any other type does nothing.
     */
    @Override
    public void onAdLoad(int type, String error) {
        switch (type) {
            case 1:
                goToMainDelayed();
                break;
            case 2:

                goToMainDelayed();
                break;
            case 3:
                goToMainDelayed();
                break;
            case 4:

                goToMainDelayed();
                break;
            case -1:

                if (isJrttSplash) {
                    goIntoButton.setVisibility(View.GONE);
                }
                welcomeImage.setVisibility(View.GONE);
                break;
        }

    }
}
