package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.aiboard.ImeService;
import com.baidu.aiboard.TextFieldHost;
import com.baidu.input.ime.ImePref;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pref.SeekBarPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
