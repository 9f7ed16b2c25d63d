package com.baidu.input;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.ImeBaseGlobal;

/**
 * Tracks whether the activity is in the foreground, for isShowing().
 */
public abstract class ImeAbsActivity extends Activity {

    private boolean showing;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ImeBaseGlobal.setContext(this);
        PreferenceManager.init(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        // Set before super so the flag is already true during the base class's resume work.
        showing = true;
        super.onResume();
    }

    @Override
    protected void onStop() {
        showing = false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        showing = false;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        showing = false;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int trimLevel) {
        super.onTrimMemory(trimLevel);
    }

    /**
     * Final so subclasses cannot change what counts as showing. True only from onResume or
     * onActivityResult until the next onPause, onStop or onDestroy.
     */
    public final boolean isShowing() {
        return showing;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result delivery comes before onResume on return, so the flag is true that early.
        showing = true;
        super.onActivityResult(requestCode, resultCode, data);
    }
}
