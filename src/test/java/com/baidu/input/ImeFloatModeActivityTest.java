package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.baidu.input.ime.ImePref;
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
}
