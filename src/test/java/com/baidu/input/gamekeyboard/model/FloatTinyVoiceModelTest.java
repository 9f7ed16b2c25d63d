package com.baidu.input.gamekeyboard.model;

import static org.junit.Assert.assertEquals;

import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatTinyVoiceModelTest {

    @Before
    public void setUp() {
        PreferenceManager.init(RuntimeEnvironment.getApplication());
        Global.isPortrait = true;
    }

    @Test
    public void storedTopSurvivesZeroLeftAndRight() {
        PreferenceManager.defaultPreference.putInt("float_tinyvoice_left_portait", 0).commit();
        PreferenceManager.defaultPreference.putInt("float_tinyvoice_right_portait", 0).commit();
        PreferenceManager.defaultPreference.putInt("float_tinyvoice_top_portait", 500).commit();

        new FloatTinyVoiceModel().getLeft();

        assertEquals(500, PreferenceManager.defaultPreference.getInt("float_tinyvoice_top_portait", 0));
    }
}
