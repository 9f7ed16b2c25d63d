/*
 * Shows an activity with no title that closes itself 500 ms after creation, and returns true from
 * shouldFinishWhenHome for its ImeHomeFinishActivity base.
 */
package com.baidu.input.ime.voicerecognize;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.baidu.input.ImeHomeFinishActivity;

public class NetCheckActivity extends ImeHomeFinishActivity {

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The Handler uses the looper of the thread running onCreate, so finish() is called on
        // that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }
}
