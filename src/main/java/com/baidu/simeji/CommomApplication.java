/*
 * Keeps the Application passed to init in a public static field, which stays null until init runs.
 */
package com.baidu.simeji;

import android.app.Application;

public class CommomApplication {

    public static Application instance;

    public static void init(Application application) {
        instance = application;
    }

}
