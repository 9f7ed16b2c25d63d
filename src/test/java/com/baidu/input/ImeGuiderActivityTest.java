package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.baidu.aiboard.ImeService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImeGuiderActivityTest {

    @Test
    public void stepsGoEnableThenDefaultThenFinishAsTheSystemReportsTheKeyboard() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ImeGuiderActivity.class).putExtra("key", 48424);
        ImeGuiderActivity page = Robolectric.buildActivity(ImeGuiderActivity.class, intent).setup().get();
        page.onWindowFocusChanged(true);

        assertTrue(page.findViewById(R.id.btn_enable).isEnabled());
        assertFalse(page.findViewById(R.id.btn_set_default).isEnabled());
        assertFalse(page.findViewById(R.id.finishsetting).isEnabled());
        page.findViewById(R.id.btn_enable).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());

        // enabled in the system settings, which name it by the app's package: focus comes back
        ComponentName ime = new ComponentName(app, ImeService.class);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(ime.getPackageName(), ime.getClassName(), "ime", null)));
        page.onWindowFocusChanged(true);
        assertFalse(page.findViewById(R.id.btn_enable).isEnabled());
        assertTrue(page.findViewById(R.id.btn_set_default).isEnabled());
        assertFalse(page.findViewById(R.id.finishsetting).isEnabled());

        // chosen in the picker: the secure setting changes while the guide watches it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                ime.flattenToShortString());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.findViewById(R.id.btn_set_default).isEnabled());
        assertTrue(page.findViewById(R.id.finishsetting).isEnabled());

        page.findViewById(R.id.finishsetting).performClick();
        assertEquals(ImeMainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void finishIsOffWhileTheAgreementIsUnticked() {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName ime = new ComponentName(app, ImeService.class);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(ime.getPackageName(), ime.getClassName(), "ime", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                ime.flattenToShortString());
        Intent intent = new Intent(app, ImeGuiderActivity.class).putExtra("key", 48424);
        ImeGuiderActivity page = Robolectric.buildActivity(ImeGuiderActivity.class, intent).setup().get();
        page.onWindowFocusChanged(true);
        assertTrue(page.findViewById(R.id.finishsetting).isEnabled());

        page.findViewById(R.id.agree_checkbox_ll).performClick();
        assertFalse(page.findViewById(R.id.finishsetting).isEnabled());
    }
}
