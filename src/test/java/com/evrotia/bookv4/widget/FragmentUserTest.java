/*
 * Opens MainActivity on its user tab (intent extra index 2) under Robolectric, with a local
 * TestServer as the API domain, and checks what the user panel shows and does. The first test uses
 * a cached user and a domain path that answers 404. The second clears the user, then checks that a
 * phone event after the screen is gone changes nothing. The third lets the server supply the user
 * and then binds a phone through BindPhoneActivity. Replies arrive on the main looper, so the
 * tests idle it, directly or through await, before they assert.
 */
package com.evrotia.bookv4.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.AboutActivity;
import com.evrotia.bookv4.ui.BindPhoneActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.MessageActivity;
import com.evrotia.bookv4.ui.UserFeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.plugins.RxJavaPlugins;

import unnamed.ApiPath;
import unnamed.AppInfo;
import unnamed.PhoneEvent;
import unnamed.PrefsUtil;
import unnamed.RxBus;
import unnamed.TestServer;
import unnamed.UserBean;

@RunWith(RobolectricTestRunner.class)
public class FragmentUserTest {

    /**
     * The cast means each id passed here must name a TextView in the activity's current layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until done holds, for at most some 5 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        // 250 rounds of a 20 ms sleep plus a looper idle give the limit of about 5 s. The
        // condition is checked before each round, so one that already holds costs no wait. On
        // timeout the method returns quietly and leaves the failure to the caller's assert.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ActivityController<MainActivity> userTab() {
        // setup runs create, start, postCreate, resume and visible, so the tab's views exist
        // before the test reads them.
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("index", 2)).setup();
    }

    @Test
    public void cachedUserShownPhoneLineFollowsEventsAndButtonsOpenTheirScreens() throws Exception {
        // The refresh gets a 404 there, so the cached user stays.
        ApiPath.domain = TestServer.start().url() + "none/";
        UserBean cached = new UserBean();
        cached.ggid = "555";
        cached.last_name = "书友甲";
        // The user is set before the activity is built, so the tab shows this user when it creates
        // its views.
        ReaderApplication.getInstance().userBean = cached;
        ActivityController<MainActivity> controller = userTab();
        MainActivity main = controller.get();
        assertEquals("当前版本V1.0", text(main, R.id.tv_version));
        assertEquals("书友甲", text(main, R.id.tv_username));
        assertEquals("GG号：555", text(main, R.id.tv_gg_num));
        assertEquals("未绑定手机号", text(main, R.id.tv_phone));
        assertNotNull(((ImageView) main.findViewById(R.id.iv_user_icon)).getDrawable());

        ShadowActivity shadow = shadowOf(main);
        // buttons and screens are parallel arrays. Each click must start the screen at the same
        // index, and getNextStartedActivity hands back the started intents one at a time, in
        // order.
        int[] buttons = {R.id.bt_msg, R.id.bt_feed_back, R.id.bt_about, R.id.tv_phone};
        Class<?>[] screens = {MessageActivity.class, UserFeedbackActivity.class, AboutActivity.class,
                BindPhoneActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }

        // An empty number keeps the unbound text. A real number replaces it and is also written
        // into the application's userBean.
        RxBus.getInstance().post(new PhoneEvent(""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未绑定手机号", text(main, R.id.tv_phone));
        RxBus.getInstance().post(new PhoneEvent("13900001111"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13900001111", text(main, R.id.tv_phone));
        assertEquals("13900001111", ReaderApplication.getInstance().userBean.mobile);
        main.findViewById(R.id.tv_phone).performClick();
        // Once a phone is bound, tapping the phone line starts nothing.
        assertNull(shadow.getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    @Test
    public void aPhoneTapBeforeTheUserIsKnownAndAReplyAfterLeavingDoNothing() throws Exception {
        ApiPath.domain = TestServer.start().url() + "none/";
        // With no user known, tapping the phone line must not start the bind screen.
        ReaderApplication.getInstance().userBean = null;
        ActivityController<MainActivity> controller = userTab();
        controller.get().findViewById(R.id.tv_phone).performClick();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.pause().stop().destroy();

        List<Throwable> errors = new ArrayList<>();
        // Collects the errors RxJava cannot deliver, such as a reply that lands after its
        // subscriber is gone, so the test can assert that none happened.
        RxJavaPlugins.setErrorHandler(errors::add);
        TestServer.start();
        // This second MainActivity is created, started and destroyed at once, so any request it
        // made can only answer after it is gone.
        Robolectric.buildActivity(MainActivity.class, new Intent(controller.get(), MainActivity.class)
                .putExtra("index", 2)).create().start().destroy();
        // The sleep gives that request time to come back before the phone event is posted.
        Thread.sleep(1000);
        RxBus.getInstance().post(new PhoneEvent("13900001111"));
        shadowOf(Looper.getMainLooper()).idle();
        RxJavaPlugins.reset();
        // The empty list shows no undeliverable error was raised, and the null userBean shows that
        // nothing after leaving the screen created a user.
        assertEquals(new ArrayList<>(), errors);
        assertNull(ReaderApplication.getInstance().userBean);
    }

    @Test
    public void serverUserIsStoredAndBindingAPhoneUpdatesTheLine() throws Exception {
        // ggidFor gives the id the server will hand out for this device. AppInfo's ggid is cleared
        // first so the later assert shows that the tab set it.
        String ggid = TestServer.start().ggidFor(AppInfo.getInstance().getDeviceId());
        AppInfo.getInstance().ggid = null;
        ActivityController<MainActivity> controller = userTab();
        final MainActivity main = controller.get();
        // The user arrives asynchronously, so the test waits for the GG line. It then checks that
        // the id was stored in prefs, in the application and in AppInfo.
        await(() -> text(main, R.id.tv_gg_num).equals("GG号：" + ggid));
        assertEquals("GG号：" + ggid, text(main, R.id.tv_gg_num));
        assertEquals(ggid, PrefsUtil.getString(main, "ggid"));
        assertEquals(ggid, ReaderApplication.getInstance().userBean.ggid);
        assertEquals(ggid, AppInfo.getInstance().ggid);
        // Once the user is loaded, the fragment in fl_user shows its first child and hides its
        // second.
        ViewGroup root = (ViewGroup) main.getFragmentManager().findFragmentById(R.id.fl_user).getView();
        assertEquals(View.VISIBLE, root.getChildAt(0).getVisibility());
        assertEquals(View.GONE, root.getChildAt(1).getVisibility());

        final BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((TextView) bind.findViewById(R.id.et_phone)).setText("13912345678");
        ((TextView) bind.findViewById(R.id.et_check_code)).setText("ab12");
        // With phone and captcha filled in but no SMS code, binding stops with the empty-field
        // toast.
        bind.findViewById(R.id.bt_bind).performClick();
        assertEquals(bind.getString(R.string.bind_phone_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) bind.findViewById(R.id.et_mobile_code)).setText("12345");
        bind.findViewById(R.id.bt_bind).performClick();
        await(() -> "短信验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("短信验证码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
        ((TextView) bind.findViewById(R.id.et_mobile_code)).setText("123456");
        // The six-digit code succeeds: the screen finishes with RESULT_OK, and once the looper
        // idles the user tab shows the new number.
        bind.findViewById(R.id.bt_bind).performClick();
        await(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13912345678", text(main, R.id.tv_phone));
        main.findViewById(R.id.tv_phone).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        controller.pause().stop().destroy();
    }
}
