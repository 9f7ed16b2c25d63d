package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;

import com.baidu.input.emotion.util.AvoidDoubleClickUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImeMainConfigActivityTest {

    @Test
    public void generalSettingsEntryOpensItsSubPage() {
        // a click of an earlier test in this process is not a double click of this one
        ReflectionHelpers.setStaticField(AvoidDoubleClickUtil.class, "lastClickTime", 0L);
        ImeMainConfigActivity page = Robolectric.buildActivity(ImeMainConfigActivity.class).setup().get();
        Preference general = page.findPreference(page.getString(R.string.pref_key_general_setting));

        while (shadowOf(page).getNextStartedActivity() != null) {
            // the setup guide the page opens while the keyboard is not yet enabled
        }
        page.onPreferenceTreeClick(page.getPreferenceScreen(), general);

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ImeSubConfigActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getByteExtra("settype", (byte) -1));
    }
}
