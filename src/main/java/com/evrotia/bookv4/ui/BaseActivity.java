package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.widget.Toast;

/**
 * The base of the app's screens.
 */
public class BaseActivity extends Activity {

    /**
     * A short toast in this activity's context.
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
