package com.telvinix.resourcesmanager;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity without any UI that closes itself as soon as it is created
 */
public class AutoCloseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
