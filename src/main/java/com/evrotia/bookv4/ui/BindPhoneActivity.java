/*
 * Takes a phone number, a picture code and an SMS code, hands them to PhoneCodeCheckTask and waits
 * for message 25 on the handler. A successful reply is posted on RxBus and closes the screen. A
 * failed reply shows the server's error text. A missing reply shows a fixed failure message.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.evrotia.bookv4.R;

import unnamed.ApiResponse;
import unnamed.PhoneCodeCheckTask;
import unnamed.PhoneEvent;
import unnamed.RxBus;
import unnamed.StringUtil;

/**
 * Binds a phone number: the server checks it with the picture and SMS codes (message 25); a
 * binding is posted as a PhoneEvent and the screen finishes with RESULT_OK.
 */
public class BindPhoneActivity extends BaseActivity {

    private EditText etPhone;
    private EditText etCheckCode;
    private EditText etMobileCode;
    /**
     * The number read at the last tap on bind; the handler posts this field, so it names the
     * number sent with that request.
     */
    private String phone;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only 25 carries the check result; any other message is ignored.
            if (msg.what != 25) return;
            ApiResponse res = (ApiResponse) msg.obj;
            if (res != null && res.Success) {
                RxBus.getInstance().post(new PhoneEvent(phone));
                setResult(RESULT_OK);
                finish();
            } else {
                showToast(res == null ? getString(R.string.bind_phone_failed) : res.ErrorMsg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCheckCode = (EditText) findViewById(R.id.et_check_code);
        etMobileCode = (EditText) findViewById(R.id.et_mobile_code);
        findViewById(R.id.bt_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    private void bind() {
        String checkCode = etCheckCode.getText().toString().trim();
        String mobileCode = etMobileCode.getText().toString().trim();
        phone = etPhone.getText().toString().trim();
        // All three fields are needed after trimming; if any one is empty, a toast is shown and no
        // request is sent.
        if (StringUtil.isEmpty(phone) || StringUtil.isEmpty(checkCode) || StringUtil.isEmpty(mobileCode)) {
            showToast(getString(R.string.bind_phone_empty));
            return;
        }
        // The order phone, picture code, SMS code is the order of the task's parameters.
        new PhoneCodeCheckTask(this, handler).execute(new String[]{phone, checkCode, mobileCode});
    }
}
