/*
 * Shows the sign-in screen from activity_user_login; it reads no extras and starts no sign-in.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;

import com.evrotia.bookv4.R;

/**
 * The sign-in screen: its title.
 */
public class UserLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
    }
}
