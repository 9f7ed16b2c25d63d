package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.baidu.aiboard.ImeService;
import com.baidu.input.emotion.type.ar.activity.AREmotionHomeActivity;
import com.baidu.input.ime.ocr.ui.OcrCameraActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImeMainActivityTest {

    @Test
    public void theFourEntriesAreSeenAndOpenTheirScreens() {
        // the keyboard is enabled and the default, so the home screen stays (else it hands on to the guide)
        Context app = RuntimeEnvironment.getApplication();
        ComponentName ime = new ComponentName(app, ImeService.class);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(ime.getPackageName(), ime.getClassName(), "ime", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.flattenToShortString());
        ImeMainActivity home = Robolectric.buildActivity(ImeMainActivity.class,
                new Intent(app, ImeMainActivity.class).putExtra("launcher", false)).setup().get();
        assertFalse(home.isFinishing());

        int[] entries = {R.id.ll_iv_setting, R.id.iv_ar, R.id.iv_note, R.id.iv_ocr};
        Class<?>[] screens = {ImeMainConfigActivity.class, AREmotionHomeActivity.class,
                VoiceMemoDisplayActivity.class, OcrCameraActivity.class};
        for (int i = 0; i < entries.length; i++) {
            View entry = home.findViewById(entries[i]);
            assertTrue(entry.getWidth() > 0 && entry.getHeight() > 0 && entry.isShown());
            entry.performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i == 0) {
                assertFalse(started.getBooleanExtra("checkimestate", true));
            }
        }
    }
}
