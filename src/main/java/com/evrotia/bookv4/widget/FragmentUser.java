/*
 * Shows the signed-in user's profile (avatar, name, an id number, phone, app version) and links to
 * the message, feedback, about and phone-binding screens. The base class calls showData, which
 * runs init: init wires the click handlers, draws the user cached on the application (or requests
 * it when absent), and subscribes to the event bus. showData then asks the server for the user. A
 * successful reply is stored in preferences, the application, this fragment and AppInfo before it
 * is drawn. The request and the bus subscription share one CompositeDisposable, which is cleared
 * in onDestroyView before the views are unbound.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.AboutActivity;
import com.evrotia.bookv4.ui.BindPhoneActivity;
import com.evrotia.bookv4.ui.MessageActivity;
import com.evrotia.bookv4.ui.UserFeedbackActivity;
import com.evrotia.bookv4.view.GlideCircleTransform;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import unnamed.ApiClient;
import unnamed.AppInfo;
import unnamed.ConfirmDialog;
import unnamed.LogUtil;
import unnamed.PhoneEvent;
import unnamed.PrefsUtil;
import unnamed.ResultSubscriber;
import unnamed.RxBus;
import unnamed.RxUtil;
import unnamed.ServiceFactory;
import unnamed.StatisticsUtil;
import unnamed.StringUtil;
import unnamed.UserApi;
import unnamed.UserBean;

/**
 * One onClick handles every clickable view, switching on its id.
 */
public class FragmentUser extends BaseFragment implements View.OnClickListener {

    /**
     * ButterKnife injects these in onCreateView; they are valid only until unbinder.unbind() in
     * onDestroyView.
     */
    @BindView(R.id.ll_user_head) RelativeLayout layoutUserHead;
    @BindView(R.id.tv_username) TextView tvUsername;
    @BindView(R.id.tv_phone) TextView tvPhone;
    @BindView(R.id.title_view_divide) View personDetailTopLine;
    @BindView(R.id.function_one) LinearLayout functionOne;
    @BindView(R.id.bt_user_mission) LinearLayout btUserMission;
    @BindView(R.id.bt_msg) LinearLayout btMsg;
    @BindView(R.id.bt_feed_back) LinearLayout btFeedBack;
    @BindView(R.id.bt_version) LinearLayout btVersion;
    @BindView(R.id.bt_about) LinearLayout btAbout;
    @BindView(R.id.tv_msg_num) TextView userUnreadCount;
    @BindView(R.id.tv_version) TextView tvVersion;
    @BindView(R.id.tv_gg_num) TextView ggNum;
    @BindView(R.id.tv_level_count) TextView levelCount;
    @BindView(R.id.iv_user_icon) ImageView userIconIv;
    @BindView(R.id.iv_new_msg) ImageView ivNewMsg;

    /**
     * Set in onAttach and nulled in onDetach; onSuccess passes it to PrefsUtil and onClick builds
     * an Intent from it.
     */
    private Context mContext;
    private View mainView = null;
    // request code for binding a phone number
    public static final int BING_PHONE = 0x21;
    /**
     * Holds the same reference as ReaderApplication's userBean once either init or onSuccess
     * assigns it; null until one of them does.
     */
    private UserBean userBean;
    private Unbinder unbinder;
    /**
     * clear() rather than dispose() is used on teardown, so the container still accepts new
     * subscriptions if the view is created again.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With a null root no parent layout params are applied; the view is handed to the base
        // class later, in onViewCreated.
        mainView = inflater.inflate(R.layout.fragment_user, null);
        unbinder = ButterKnife.bind(this, mainView);

        // The base class's view is returned. mainView only reaches it through setContentView in
        // onViewCreated, so binding must happen before then.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContentView(mainView);
    }

    @Override public void onResume() {
        super.onResume();
        // The same page name is used in onPause so that each start is paired with its end.
        StatisticsUtil.onPageStart("userCenterTwo");
    }

    @Override public void onPause() {
        super.onPause();
        StatisticsUtil.onPageEnd("userCenterTwo");
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // This releases the views bound in onCreateView. Bound fields must not be touched after
        // this, so the event subscription and the user request that write to them end here too.
        subscriptions.clear();
        unbinder.unbind();
    }

    private void init() {
        AppInfo app = AppInfo.getInstance();
        // The label is the fixed prefix followed by versionName, e.g. versionName "2.3" shows as
        // the prefix plus "2.3".
        tvVersion.setText("当前版本V" + app.getPackageInfo().versionName);
        btAbout.setOnClickListener(this);
        btFeedBack.setOnClickListener(this);
        btMsg.setOnClickListener(this);
        btVersion.setOnClickListener(this);
        btUserMission.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        // A user cached on the application is drawn at once without a request; only a null cache
        // triggers requestData here.
        userBean = ReaderApplication.getInstance().userBean;
        if (userBean == null) {
            requestData();
        } else {
            fillData(userBean);
        }
        // Subscribed after fillData, so a PhoneEvent handled by this subscriber finds userBean
        // already taken from the cache.
        initRxBus();
    }


    private void fillData(UserBean userBean) {
        // Both the placeholder and the error image are the default head, so a missing or failing
        // imgUrl still shows a round default avatar.
        Glide.with(getActivity())
                .load(userBean.imgUrl)
                .placeholder(R.drawable.user_head)
                .error(R.drawable.user_head)
                .transform(new GlideCircleTransform(getActivity()))
                .into(userIconIv);
        tvUsername.setText(userBean.last_name);
        ggNum.setText("GG号：" + userBean.ggid);
        // A null or empty mobile shows the unbound text; onClick applies the same emptiness test
        // to decide whether binding is allowed.
        tvPhone.setText(TextUtils.isEmpty(userBean.mobile) ? "未绑定手机号" : userBean.mobile);
    }

    private void requestData() {
        ServiceFactory.create(UserApi.class)
                .getUserInfo(ApiClient.newParams())
                .compose(RxUtil.<UserBean>transformer())
                .subscribe(new ResultSubscriber<UserBean>() {
                    // The request ends with the view (onDestroyView), so no reply reaches a
                    // fragment that left its screen.
                    @Override public void onSubscribe(Disposable d) {
                        subscriptions.add(d);
                    }

                    @Override protected void onSuccess(UserBean data) {
                        // The id is written to preferences, the application and AppInfo before
                        // drawing, so other readers of those stores see the new user even if
                        // drawing fails.
                        PrefsUtil.putString(mContext, "ggid", data.ggid);
                        ReaderApplication.getInstance().userBean = data;
                        userBean = data;
                        AppInfo.getInstance().ggid = data.ggid;
                        fillData(data);
                        LogUtil.log("ggid:" + data.ggid);
                    }

                    @Override protected void onError(String message) {
                        LogUtil.log(message);
                    }
                });
    }

    private void initRxBus() {
        subscriptions.add(
                RxBus.getInstance()
                        .getEvents()
                        .toObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override public void accept(Object object) {
                                LogUtil.log("accept...change");
                                // Events of other types are ignored. An empty number is also
                                // ignored, so a bound number is never blanked.
                                if (object instanceof PhoneEvent) {
                                    String phone = ((PhoneEvent) object).phoneNum;
                                    if (TextUtils.isEmpty(phone)) return;
                                    // The fragment copy, the label and the application copy are
                                    // updated together so that later taps and other screens agree.
                                    userBean.mobile = phone;
                                    tvPhone.setText(phone);
                                    ReaderApplication.getInstance().userBean.mobile = phone;
                                }
                            }
                        }));
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_msg:
                // Only this screen is opened with the custom slide-in transition; feedback and
                // about use the fragment's startActivity with the default animation.
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.bt_feed_back:
                startActivity(new Intent(getActivity(), UserFeedbackActivity.class));
                break;
            case R.id.bt_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.tv_phone:
                // Tapping the phone field only opens the binding screen once the user is known and
                // no number is bound yet.
                if (userBean == null || !TextUtils.isEmpty(userBean.mobile)) return;
                intent = new Intent(mContext, BindPhoneActivity.class);
                // Started from the activity, so the result with BING_PHONE reaches the activity's
                // onActivityResult, not this fragment's; the new number comes back here through
                // PhoneEvent.
                getActivity().startActivityForResult(intent, BING_PHONE);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
        }
    }

    /**
     * The content is marked shown first, so the bound views are visible when init fills them.
     */
    @Override protected void showData() {
        setContentShown(true);
        init();
        requestData();
    }

    /**
     * Builds a confirm dialog from the first set of title, tip and button strings; the 21 and null
     * arguments are passed as given, and clicks are ignored.
     */
    private void showDialog1() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), R.style.select_dialog,
                21, StringUtil.getString(R.string.tv_read_ad_title1),
                StringUtil.getString(R.string.tv_read_ad_tip1),
                StringUtil.getString(R.string.tv_read_ad_bt1), null, new ConfirmDialog.DialogListener() {
            @Override public void onDialogClick(int which) {
            }
        });
        confirmDialog.show();
    }

    /**
     * Same as showDialog1, but uses the second set of strings.
     */
    private void showDialog2() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), R.style.select_dialog,
                21, StringUtil.getString(R.string.tv_read_ad_title2),
                StringUtil.getString(R.string.tv_read_ad_tip2),
                StringUtil.getString(R.string.tv_read_ad_bt2), null, new ConfirmDialog.DialogListener() {
            @Override public void onDialogClick(int which) {
            }
        });
        confirmDialog.show();
    }
}
