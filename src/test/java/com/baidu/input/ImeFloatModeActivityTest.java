package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.Option;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImeFloatModeActivityTest {

    @Test
    public void manualAlphaEnablesTheSliderAndStoresTheOpacity() {
        // the keyboard, which opens this screen, has loaded the options
        Global.option = Option.load();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeFloatModeActivity.class)
                .putExtra("key", 48424);
        ImeFloatModeActivity page = Robolectric.buildActivity(ImeFloatModeActivity.class, intent).setup().get();
        SeekBar slider = (SeekBar) page.findViewById(R.id.float_mode_alpha_seekbar);

        ((RadioButton) page.findViewById(R.id.float_mode_alpha_manual)).setChecked(true);
        assertTrue(slider.isEnabled());
        assertFalse(ImePref.floatModeAlphaAuto);
        assertFalse(((RadioButton) page.findViewById(R.id.float_mode_alpha_auto)).isChecked());

        slider.setProgress(50);
        assertEquals(165, ImePref.floatModeAlpha);
    }

    @Test
    public void theRadiosFromTheFloatKeyboardsMenuSetItsOpacityAndLeaveFloatModeAsItWas() {
        Global.option = Option.load();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.defaultPreference = null;
        PreferenceManager.init(app);
        FloatModeManager.setCandState(null);
        FloatModeManager.setFloatEnabled(false);
        // the float keyboard's edit menu opens the page (target 63, "game" only from the game keyboard)
        IntentManager.startTarget(app, (byte) 63, null);
        ImeFloatModeActivity page = Robolectric.buildActivity(ImeFloatModeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RadioButton auto = (RadioButton) page.findViewById(R.id.float_mode_alpha_auto);
        RadioButton manual = (RadioButton) page.findViewById(R.id.float_mode_alpha_manual);
        assertTrue(auto.getText().length() > 0 && manual.getText().length() > 0);
        ((SeekBar) page.findViewById(R.id.float_mode_alpha_seekbar)).setProgress(50);

        auto.performClick();
        ImePref.load(app, true);
        assertFalse(ImePref.floatModeEnabled);
        FloatModeManager.setFloatEnabled(true);
        assertEquals(255, FloatModeManager.getAlpha());
        manual.performClick();
        assertEquals(165, FloatModeManager.getAlpha());
        FloatModeManager.setFloatEnabled(false);
    }
}
