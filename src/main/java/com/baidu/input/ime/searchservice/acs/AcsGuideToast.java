package com.baidu.input.ime.searchservice.acs;

import android.content.Context;
import android.widget.Toast;

import com.baidu.input.R;

/**
 * Shown while the user is sent to the accessibility settings, telling which service to turn on.
 */
public class AcsGuideToast {

    private final Toast toast;

    public AcsGuideToast(Context context) {
        toast = Toast.makeText(context.getApplicationContext(), R.string.acs_guide_hint, Toast.LENGTH_LONG);
    }

    public void show() {
        toast.show();
    }
}
