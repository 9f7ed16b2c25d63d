package com.baidu.input.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baidu.input.R;
import com.baidu.input.manager.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilTest {
    private static final int ID = 9;
    private static final String SEP = "<--#->";

    @Before
    public void setUp() {
        PreferenceManager.init(RuntimeEnvironment.getApplication());
        PreferenceManager.defaultPreference.removeAt(ID).commit();
        Global.biwordInstalled = false;
    }

    @Test
    public void searchSummaryNamesTheEntryOfTheStoredValue() {
        String names = "One" + SEP + "Two" + SEP + "Three";
        String values = "1" + SEP + "2" + SEP + "3";

        PreferenceManager.defaultPreference.setString(ID, "2").commit();
        assertEquals("Two", PrefUtil.resolveOption(ID, names, values, "1", "ListPreference"));
        PreferenceManager.defaultPreference.setString(ID, "7").commit();
        assertNull(PrefUtil.resolveOption(ID, names, values, "1", "ListPreference"));
        assertNull(PrefUtil.resolveOption(ID, names, "1" + SEP + "2", "1", "ListPreference"));

        String onOff = "Off" + SEP + "On";
        String bits = "0" + SEP + "1";
        PreferenceManager.defaultPreference.removeAt(ID).commit();
        assertEquals("On", PrefUtil.resolveOption(ID, onOff, bits, "1", "CheckBoxPreference"));
        assertEquals("Off", PrefUtil.resolveOption(ID, onOff, bits, "", "CheckBoxPreference"));
        PreferenceManager.defaultPreference.setBoolean(ID, false).commit();
        assertEquals("Off", PrefUtil.resolveOption(ID, onOff, bits, "1", "CheckBoxPreference"));
    }

    @Test
    public void plainTextCategoriesAndOwnSummariesBypassTheLookup() {
        assertEquals("Shown as is", PrefUtil.resolveOption(ID, "Shown as is", null, null, "ListPreference"));
        assertNull(PrefUtil.resolveOption(ID, "Shown as is", null, null, "PreferenceCategory"));
        assertNull(PrefUtil.resolveOption(ID, "A" + SEP + "B", "", "", "ListPreference"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ciku_biword_tell),
                PrefUtil.resolveOption(80, "A" + SEP + "B", "0" + SEP + "1", "1", "CheckBoxPreference"));
    }
}
