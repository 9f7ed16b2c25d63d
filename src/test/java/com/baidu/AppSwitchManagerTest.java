package com.baidu;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppSwitchManagerTest {

    @Test
    public void theSavedAlwaysPackageOutlivesARestart() {
        Context context = RuntimeEnvironment.getApplication();
        // Each start of the app inits a fresh manager.
        ReflectionHelpers.callConstructor(AppSwitchManager.class).init(context, false, null);
        SharedPreferences preferences = context.getSharedPreferences(AppSwitchUtil.prefsName,
                Context.MODE_PRIVATE);
        assertEquals("com.baidu.browser.apps", preferences.getString("always_package", null));

        AppSwitchManager.getInstance().saveAlwaysPackage(context, "com.example.reader");
        ReflectionHelpers.callConstructor(AppSwitchManager.class).init(context, false, null);

        assertEquals("com.example.reader", preferences.getString("always_package", null));
    }
}
