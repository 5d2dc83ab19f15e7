/*
 * Shows the messages screen from activity_message; it reads no extras and loads no data.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;

import com.evrotia.bookv4.R;

/**
 * The user's messages: a title.
 */
public class MessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    }
}
