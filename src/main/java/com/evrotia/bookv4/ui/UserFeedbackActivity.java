/*
 * Shows the feedback screen from activity_user_feedback; it reads no extras and loads no data.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;

import com.evrotia.bookv4.R;

/**
 * The user's feedback: a title.
 */
public class UserFeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
    }
}
