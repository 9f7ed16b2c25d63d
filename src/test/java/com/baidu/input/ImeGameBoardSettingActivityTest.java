package com.baidu.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;

import com.baidu.input.gamekeyboard.GameCorpusSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImeGameBoardSettingActivityTest {

    @Test
    public void switchingTheGameKeyboardOffStoresItAndGreysTheOtherSwitches() {
        ImeGameBoardSettingActivity page = Robolectric.buildActivity(ImeGameBoardSettingActivity.class).setup().get();
        Preference keyboard = page.findPreference(page.getString(R.string.pref_key_game_keyboard_state));
        Preference corpus = page.findPreference(page.getString(R.string.pref_key_game_corpus_send_switch));

        assertTrue(keyboard.getOnPreferenceChangeListener().onPreferenceChange(keyboard, false));

        assertFalse(GameCorpusSetting.getHistoryEnabled());
        assertFalse(corpus.isEnabled());
    }
}
