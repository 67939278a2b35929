package com.pelterix.assistantforandroid;

import android.app.Activity;
import android.os.Bundle;

/**
 * Lets the widget show a message: shows the "MSG" extra with MyToast, then finishes at once.
 */
public class ToastActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyToast.showMessage(this, getIntent().getStringExtra("MSG"));
        finish();
    }
}
