package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.aiboard.ImeService;
import com.baidu.aiboard.TextFieldHost;
import com.baidu.input.emotion.util.AvoidDoubleClickUtil;
import com.baidu.input.ime.ImePref;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pref.SeekBarPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImeSubConfigActivityTest {

    @Before
    public void openTheSettingsOfThisApplication() {
        PreferenceManager.defaultPreference = null;
        PreferenceManager.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void generalTypeShowsItsTitleAndSettingsAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeSubConfigActivity.class)
                .putExtra("settype", (byte) 1).putExtra("title", "General");
        ImeSubConfigActivity page = Robolectric.buildActivity(ImeSubConfigActivity.class, intent).setup().get();

        assertEquals("General", ((TextView) page.findViewById(R.id.ai_settings_title_tv)).getText().toString());
        assertNotNull(page.findPreference(page.getString(R.string.pref_key_PortHWRecMode)));
        assertNull(page.findPreference(page.getString(R.string.pref_key_general_setting)));

        page.findViewById(R.id.ll_ai_settings_out_back_iv).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theCandidateSizeMovedOnTheHardKeyboardPageIsAppliedAtTheNextTextField() {
        ImeService ime = new TextFieldHost().startInput(Robolectric.buildService(ImeService.class).create().get());
        assertEquals(24, ImePref.key78Level);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeSubConfigActivity.class)
                .putExtra("settype", (byte) 3).putExtra("title", "Hard keyboard");
        ImeSubConfigActivity page = Robolectric.buildActivity(ImeSubConfigActivity.class, intent).setup().get();
        SeekBarPref size = (SeekBarPref) page.findPreference(page.getString(R.string.pref_key_CANDSIZE));
        ViewGroup row = (ViewGroup) size.getView(null, page.getListView());
        ((SeekBar) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).setProgress(4);
        page.finish();

        new TextFieldHost().moveInputHere(ime);
        assertEquals(28, ImePref.key78Level);
    }

    @Test
    public void theHandwritingModeChosenInTheGeneralSettingsIsReadAtTheNextTextField() {
        ImeService ime = new TextFieldHost().startInput(Robolectric.buildService(ImeService.class).create().get());
        assertEquals(7, ImePref.key45Mode);

        ImeSubConfigActivity general = Robolectric.buildActivity(ImeSubConfigActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImeSubConfigActivity.class).putExtra("settype", (byte) 1)).setup().get();
        ListPreference mode = (ListPreference) general.findPreference(general.getString(R.string.pref_key_PortHWRecMode));
        // the tap on the list, then the entry picked in its dialog: 行写, stored as its entry value
        ReflectionHelpers.setStaticField(AvoidDoubleClickUtil.class, "lastClickTime", 0L);
        general.onPreferenceTreeClick(general.getPreferenceScreen(), mode);
        assertEquals("行写", mode.getEntries()[2].toString());
        mode.setValue(mode.getEntryValues()[2].toString());
        general.finish();

        new TextFieldHost().moveInputHere(ime);
        assertEquals(2, ImePref.key45Mode);
    }

    @Test
    public void theAdvancedPageOpensWithItsSmartReplySwitch() {
        ImeSubConfigActivity advanced = Robolectric.buildActivity(ImeSubConfigActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImeSubConfigActivity.class).putExtra("settype", (byte) 7)).setup().get();
        assertTrue(advanced.findPreference(advanced.getString(R.string.pref_key_smart_reply)) instanceof CheckBoxPreference);
    }
}
