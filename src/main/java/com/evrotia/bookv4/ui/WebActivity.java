package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrotia.bookv4.R;

/**
 * A web page: the "url" extra under the "title" extra. A page asked for by its "pageid" alone
 * (the charging page) comes with no url to load.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        String url = getIntent().getStringExtra("url");
        // Without a url the page stays blank and only the title shows.
        if (url != null) {
            ((WebView) findViewById(R.id.webview)).loadUrl(url);
        }
    }
}
