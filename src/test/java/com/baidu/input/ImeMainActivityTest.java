package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImeMainActivityTest {

    @Test
    public void settingsAndNoteTilesOpenTheirScreens() {
        ImeMainActivity home = Robolectric.buildActivity(ImeMainActivity.class).setup().get();

        home.findViewById(R.id.ll_iv_setting).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(ImeMainConfigActivity.class.getName(), settings.getComponent().getClassName());
        assertFalse(settings.getBooleanExtra("checkimestate", true));

        home.findViewById(R.id.iv_note).performClick();
        assertEquals(VoiceMemoDisplayActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
