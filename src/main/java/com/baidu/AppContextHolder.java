package com.baidu;

import android.content.Context;

/**
 * Application context for the overseas keyboard code, and whether option flag 2439 is on there.
 */
public class AppContextHolder {
    public static Context sContext;
    public static boolean enabled;

    public static void onFlagSet() {
        enabled = true;
    }

    public static void onFlagCleared() {
        enabled = false;
    }
}
