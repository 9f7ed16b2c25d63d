package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImeGuiderActivityTest {

    @Test
    public void notYetEnabledOffersOnlyTheEnableStepWhichOpensInputSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeGuiderActivity.class)
                .putExtra("key", 48424);
        ImeGuiderActivity page = Robolectric.buildActivity(ImeGuiderActivity.class, intent).setup().get();
        page.onWindowFocusChanged(true);

        assertTrue(page.findViewById(R.id.btn_enable).isEnabled());
        assertFalse(page.findViewById(R.id.btn_set_default).isEnabled());
        assertFalse(page.findViewById(R.id.finishsetting).isEnabled());

        page.findViewById(R.id.btn_enable).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
    }
}
