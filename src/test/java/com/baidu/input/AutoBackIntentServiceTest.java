package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AutoBackIntentServiceTest {

    @Test
    public void enablingTheKeyboardOpensTheGuide() {
        Context app = RuntimeEnvironment.getApplication();
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo("com.baidu.aiboard", "com.baidu.aiboard.ImeService", "ime", null)));
        Intent intent = new Intent(app, AutoBackIntentService.class);

        AutoBackIntentService service = Robolectric.buildService(AutoBackIntentService.class, intent)
                .create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();

        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(ImeGuiderActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("just_enable", false));
    }
}
