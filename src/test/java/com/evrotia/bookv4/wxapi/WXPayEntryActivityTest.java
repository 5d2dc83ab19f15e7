/*
 * Tests the WeChat pay entry screen in both directions. Outbound, startPay builds the screen and
 * swaps its payApi field for a dynamic proxy that records each sendReq argument. It then calls the
 * private startPay with a JSON string. Inbound, fromWeChat sends a response bundle through the
 * SDK's MMessageActV2 from a context that reports the com.tencent.mm package, and the captured
 * intent starts the screen. The asserts cover the PayReq fields, bad or null input, and the toast,
 * result code and finishing state for each response code.
 */
package com.evrotia.bookv4.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.evrotia.bookv4.common.ReaderApplication;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /** Opens the screen, puts a recording IWXAPI in its payApi field and hands payInfo to its startPay. */
    private static List<Object> startPay(String payInfo) throws Exception {
        // setup runs the lifecycle first, so startPay is called on a created activity whose payApi
        // the test has just replaced.
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        final List<Object> sent = new ArrayList<>();
        Object api = Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    // Only sendReq arguments are recorded. Calls returning boolean get true, so
                    // sendReq reports success, and every other call gets null.
                    if (method.getName().equals("sendReq")) sent.add(args[0]);
                    return method.getReturnType() == boolean.class ? true : null;
                });
        // The field and the method are reached by reflection. Renaming payApi or startPay, or
        // changing startPay's String parameter, makes this helper throw NoSuchFieldException or
        // NoSuchMethodException.
        Field field = WXPayEntryActivity.class.getDeclaredField("payApi");
        field.setAccessible(true);
        field.set(activity, api);
        Method start = WXPayEntryActivity.class.getDeclaredMethod("startPay", String.class);
        start.setAccessible(true);
        start.invoke(activity, payInfo);
        // startPay must leave the screen open whether or not it sent anything.
        assertFalse(activity.isFinishing());
        return sent;
    }

    /** The intent WeChat sends back: the response bundle through the SDK's own sender, from package com.tencent.mm. */
    private static Intent fromWeChat(BaseResp resp) {
        // Overriding getPackageName makes the sending context report WeChat's package, which the
        // helper's intent is meant to come from.
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override public String getPackageName() { return "com.tencent.mm"; }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.evrotia.bookv4";
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + ReaderApplication.WX_APP_ID;
        args.flags = MMessageActV2.Args.INVALID_FLAGS;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // send starts the activity through the application, so Robolectric records the intent and
        // getNextStartedActivity returns it.
        assertTrue(MMessageActV2.send(weChat, args));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The SDK's token key and value are put on the captured intent, so the screen receives
        // them along with the response bundle.
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        return intent;
    }

    private static PayResp payResp(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void payInfoIsSentAsWeChatPayRequest() throws Exception {
        // Each JSON field fills its PayReq counterpart, while appId, partnerId and packageValue
        // come from the screen itself.
        List<Object> sent = startPay("{\"clientReqSign\":\"S1\",\"nonce_str\":\"N1\","
                + "\"prepay_id\":\"wx201\",\"timestamp\":\"1600000000\"}");
        assertEquals(1, sent.size());
        PayReq req = (PayReq) sent.get(0);
        assertEquals(ReaderApplication.WX_APP_ID, req.appId);
        assertEquals("YOUR_WX_PARTNER_ID", req.partnerId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("S1", req.sign);
        assertEquals("N1", req.nonceStr);
        assertEquals("wx201", req.prepayId);
        assertEquals("1600000000", req.timeStamp);
    }

    @Test
    public void malformedOrMissingPayInfoSendsNothing() throws Exception {
        ShadowLog.clear();
        // A cut-off JSON string sends nothing and logs under the 3GBOOK tag. A null string also
        // sends nothing, and in both cases the screen stays open.
        assertTrue(startPay("{\"prepay_id\":").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("3GBOOK").isEmpty());
        assertTrue(startPay(null).isEmpty());
    }

    @Test
    public void payResponsesSetResultAndFinish() {
        Activity ok = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(payResp(0))).setup().get();
        // errCode 0 gives the success toast, RESULT_OK and a finished screen.
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        assertTrue(ok.isFinishing());

        // errCode 2 gives the failure toast, RESULT_CANCELED and a finished screen.
        Activity failed = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(payResp(2))).setup().get();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
        assertTrue(failed.isFinishing());

        // A response of another kind leaves the screen open; a later network error closes it with no result.
        ShadowToast.reset();
        // The toast reset above lets the null check below prove that this response showed no
        // toast.
        ActivityController<WXPayEntryActivity> open =
                Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(new SendAuth.Resp())).setup();
        assertFalse(open.get().isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // newIntent delivers the second response to the same open screen. errCode 1 shows the
        // network-error toast and finishes the screen without setting a result intent.
        open.newIntent(fromWeChat(payResp(1)));
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(open.get()).getResultIntent());
        assertTrue(open.get().isFinishing());
    }
}
