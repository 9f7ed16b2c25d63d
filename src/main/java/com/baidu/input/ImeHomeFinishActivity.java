/*
 * Base for activities that close when Home is pressed. A receiver is registered through
 * HomeKeyManager in onCreate and removed in onDestroy. It calls onHomePressed only while the
 * activity is paused, and each subclass decides through shouldFinishWhenHome whether that finishes
 * it.
 */
package com.baidu.input;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.input.homemanager.HomeKeyManager;

public abstract class ImeHomeFinishActivity extends ImeAbsActivity {

    /**
     * Set in onPause and cleared in onResume, so Home broadcasts arriving while the activity is
     * resumed are ignored.
     */
    private boolean paused = false;

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeKeyManager.register(this, homeKeyReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (homeKeyReceiver != null) {
            HomeKeyManager.unregister(this, homeKeyReceiver);
            // Nulled after unregistering, so a repeated pass does not unregister twice.
            homeKeyReceiver = null;
        }
    }

    public void onHomePressed() {
        // An activity already finishing is left alone.
        if (!isFinishing() && shouldFinishWhenHome()) {
            finish();
        }
    }

    protected abstract boolean shouldFinishWhenHome();

    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (paused && HomeKeyManager.isHomeKeyIntent(intent)) {
                onHomePressed();
            }
        }
    };
}
