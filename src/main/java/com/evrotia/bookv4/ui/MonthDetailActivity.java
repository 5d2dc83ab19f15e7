package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import unnamed.AreaInfo;

/**
 * A monthly-subscription area: its title and the id of the "data" AreaInfo.
 */
public class MonthDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_detail);
        // The caller must pass an AreaInfo as "data", because its id is read on the next line
        // without a check.
        AreaInfo area = (AreaInfo) getIntent().getSerializableExtra("data");
        ((TextView) findViewById(R.id.tv_area_id)).setText(area.area_id);
    }
}
