/*
 * Starts a WeChat Pay request and reports its outcome to the calling activity. onCreate passes the
 * launch intent to the SDK and then builds a PayReq from the JSON order in the "payInfo" extra.
 * The SDK sends the result back as a new intent, which onNewIntent hands to handleIntent. That
 * call reaches onResp, which shows a toast, sets the activity result and closes the activity.
 */
package com.evrotia.bookv4.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.lang.reflect.Type;

import unnamed.ErrorLogger;
import unnamed.PayOrder;

/**
 * Receives pay callbacks through IWXAPIEventHandler; each result finishes the activity, after setting a
 * result code for success or failure.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    public static int payRequestCode = 110119;
    /**
     * Taken from ReaderApplication in onCreate. onNewIntent relies on it already being set.
     */
    private IWXAPI payApi;
    private Gson gson;

    public WXPayEntryActivity() {
        this.gson = new GsonBuilder().create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pay_result);
        this.payApi = ReaderApplication.getPayApi();
        // Runs before startPay, so an intent that carries an SDK callback is dispatched to onResp
        // or onReq first.
        this.payApi.handleIntent(this.getIntent(), this);
        this.startPay(this.getIntent().getStringExtra("payInfo"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the callback intent rather than
        // the original launch intent.
        this.setIntent(intent);
        this.payApi.handleIntent(intent, this);
    }

    private void startPay(String payInfo) {
        // Without a "payInfo" extra no request is sent, and the activity stays open until a
        // response arrives.
        if (payInfo != null) {
            try {
                PayReq orderV2 = new PayReq();
                Type orderTypeV2 = new TypeToken<PayOrder>() {
                }.getType();
                PayOrder payOrderV2 = gson.fromJson(payInfo, orderTypeV2);
                if (this.payApi != null) {
                    // The app and partner ids and the package value are fixed here. Only the
                    // signature, nonce, prepay id and timestamp come from the parsed order.
                    orderV2.appId = "YOUR_WX_APP_ID";
                    orderV2.partnerId = "YOUR_WX_PARTNER_ID";
                    orderV2.packageValue = "Sign=WXPay";
                    orderV2.sign = payOrderV2.clientReqSign;
                    orderV2.nonceStr = payOrderV2.nonce_str;
                    orderV2.prepayId = payOrderV2.prepay_id;
                    orderV2.timeStamp = payOrderV2.timestamp;
                    this.payApi.sendReq(orderV2);
                }
            } catch (JsonSyntaxException e) {
                // Malformed JSON is only logged. No request is sent and the activity is not
                // finished.
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void onResp(BaseResp response) {
        // type 5 is the pay response
        if (response.getType() == 5) {
            switch (response.errCode) {
                case 0:
                    this.showToast("支付成功");
                    // -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED. Case 1 leaves the result
                    // as it was.
                    this.setResult(-1);
                    break;
                case 1:
                    this.showToast("网络错误");
                    break;
                case 2:
                    this.showToast("支付失败");
                    this.setResult(0);
                    break;
                default:
                    break;
            }
            this.finish();
        }
    }

    @Override
    public void onReq(BaseReq request) {
        return;
    }
}
