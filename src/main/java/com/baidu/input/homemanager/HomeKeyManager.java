package com.baidu.input.homemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells registered receivers about a press of the home key: the system's close-dialogs broadcast
 * with the home key reason, or the app's own home broadcast, sent when the keyboard sees the
 * home launcher come up.
 */
public final class HomeKeyManager {

    private static final String ACTION_HOME = "com.baidu.input.action.HOME";
    private static final String EXTRA_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";

    private HomeKeyManager() {
    }

    public static void register(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(ACTION_HOME);
        context.registerReceiver(receiver, filter);
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // it was not registered
        }
    }

    public static boolean isHomeKeyIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        return ACTION_HOME.equals(intent.getAction())
                || Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && REASON_HOME_KEY.equals(intent.getStringExtra(EXTRA_REASON));
    }

    public static void notifyHome(Context context) {
        Intent intent = new Intent(ACTION_HOME);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
