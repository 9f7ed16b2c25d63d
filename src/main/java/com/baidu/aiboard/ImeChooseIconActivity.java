package com.baidu.aiboard;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher-icon choice page opened from the settings; it has no choices to offer and closes.
 */
public class ImeChooseIconActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
