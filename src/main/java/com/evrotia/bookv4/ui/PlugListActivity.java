package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.evrotia.bookv4.R;

/**
 * The plug-in list, opened for the package named by the "backPackageName" extra.
 */
public class PlugListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves the text empty.
        setContentView(R.layout.activity_plug_list);
        ((TextView) findViewById(R.id.tv_plug_package)).setText(getIntent().getStringExtra("backPackageName"));
    }
}
