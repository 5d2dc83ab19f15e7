/*
 * Shows the about screen with one line: the app name, then " V", then AppInfo's version name, so
 * version 2.3.0 ends in " V2.3.0".
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import unnamed.AppInfo;

/**
 * About the app: its name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tv_about_version)).setText(
                getString(R.string.app_name) + " V" + AppInfo.getInstance().getVersionName());
    }
}
