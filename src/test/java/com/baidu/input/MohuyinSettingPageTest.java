package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.CheckBoxPreference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
