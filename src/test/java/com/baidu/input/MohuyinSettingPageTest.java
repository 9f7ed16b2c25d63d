package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.widget.TextView;

import com.baidu.input.ime.ImePref;
import com.baidu.input.manager.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MohuyinSettingPageTest {

    @Test
    public void showsTitleBarAndFuzzyPinyinSwitches() {
        MohuyinSettingPage page = Robolectric.buildActivity(MohuyinSettingPage.class).setup().get();

        TextView title = (TextView) page.findViewById(R.id.ai_settings_title_tv);
        assertNotNull(title);
        assertEquals(page.getString(R.string.setting_mohuyin), title.getText().toString());

        CheckBoxPreference first = (CheckBoxPreference) page.findPreference(page.getString(R.string.pref_key_MH0));
        assertNotNull(first);
        assertNotNull(page.findPreference(page.getString(R.string.pref_key_MH19)));
    }

    @Test
    public void theFuzzySoundsTickedFromTheGeneralSettingsAreTheOnesTheKeyboardReads() {
        PreferenceManager.defaultPreference = null;
        PreferenceManager.init(RuntimeEnvironment.getApplication());
        ImeSubConfigActivity general = ImeSubConfigActivityTest.open(1);
        ImeSubConfigActivityTest.tap(general, "pref_ai_fuzzy_pinyin");
        MohuyinSettingPage page = Robolectric.buildActivity(MohuyinSettingPage.class,
                shadowOf(general).getNextStartedActivity()).setup().get();
        // MH0 is one of the sounds the keyboard takes as on until it is set
        assertTrue(((CheckBoxPreference) page.findPreference(page.getString(R.string.pref_key_MH0))).isChecked());

        ImeSubConfigActivityTest.tap(page, page.getString(R.string.pref_key_MOHU));
        ImeSubConfigActivityTest.tap(page, page.getString(R.string.pref_key_MH3));
        ImePref.load(RuntimeEnvironment.getApplication(), true);
        assertEquals(1, ImePref.keyboardConfigBytes[0]);
        assertEquals(1, ImePref.keyboardConfigBytes[3]);
        assertEquals(0, ImePref.keyboardConfigBytes[4]);
    }
}
