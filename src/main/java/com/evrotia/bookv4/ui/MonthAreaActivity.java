/*
 * Shows the monthly-subscription area from activity_month_area; it reads no extras and loads no
 * data.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;

import com.evrotia.bookv4.R;

/**
 * The monthly-subscription area: its title.
 */
public class MonthAreaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_area);
    }
}
