package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.aiboard.ImeService;
import com.baidu.aiboard.TextFieldHost;
import com.baidu.input.emotion.util.AvoidDoubleClickUtil;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.front.floatwindow.FloatWindowConfig;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pref.SeekBarPref;
import com.baidu.input.pub.Global;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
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

    @Test
    public void theUserModeRowOnTheAdvancedPageOpensNoEmptyPage() {
        ImeSubConfigActivity advanced = open(7);
        tap(advanced, advanced.getString(R.string.pref_key_usermode));
        assertNull(shadowOf(advanced).getNextStartedActivity());
    }

    /** Opens settings page {@code settype} as the settings' rows do. */
    static ImeSubConfigActivity open(int settype) {
        return Robolectric.buildActivity(ImeSubConfigActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ImeSubConfigActivity.class).putExtra("settype", (byte) settype)).setup().get();
    }

    /** A tap on the row of {@code key} where the page's list shows it. */
    static Preference tap(PreferenceActivity page, String key) {
        ReflectionHelpers.setStaticField(AvoidDoubleClickUtil.class, "lastClickTime", 0L);
        ListView list = page.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Preference row = (Preference) rows.getItem(i);
            if (key.equals(row.getKey())) {
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                return row;
            }
        }
        throw new AssertionError(key + " is not on the page");
    }

    @Test
    public void eachPageShowsTheKeyboardsDefaultsAndATappedCheckBoxIsWhatTheKeyboardReads() {
        Application app = RuntimeEnvironment.getApplication();
        Object[][] rows = {
                {2, R.string.pref_key_EXVIEW, (BooleanSupplier) () -> ImePref.key75Enabled},
                {6, R.string.pref_key_AUTOUP, (BooleanSupplier) () -> ImePref.autoUpdateEnabled},
                {17, R.string.pref_key_noti_hotword_recommend,
                        (BooleanSupplier) () -> PreferenceManager.defaultPreference.getBoolean(119, true)},
                {20, R.string.pref_key_game_corpus_send_switch, (BooleanSupplier) () -> ImePref.gameCorpusSwitch},
                {24, R.string.pref_key_smart_search_switch, (BooleanSupplier) () -> Global.searchEnabled},
        };
        for (Object[] row : rows) {
            String key = app.getString((Integer) row[1]);
            BooleanSupplier keyboard = (BooleanSupplier) row[2];
            ImePref.load(app, true);
            boolean before = keyboard.getAsBoolean();
            ImeSubConfigActivity page = open((Integer) row[0]);
            assertNotNull(key, page.findPreference(key));
            assertEquals(key, before, ((CheckBoxPreference) page.findPreference(key)).isChecked());

            tap(page, key);
            ImePref.load(app, true);
            assertEquals(key, !before, keyboard.getAsBoolean());
            assertEquals(key, !before, ((CheckBoxPreference) page.findPreference(key)).isChecked());
            page.finish();
        }
        // the candidate size slider (ImePref.key78Level = stored * 2 + 20) shows the stored size
        SeekBarPref size = (SeekBarPref) open(3).findPreference(app.getString(R.string.pref_key_CANDSIZE));
        ViewGroup slider = (ViewGroup) size.getView(null, new ListView(app));
        assertEquals((ImePref.key78Level - 20) / 2, ((SeekBar) ((ViewGroup) slider.getChildAt(1)).getChildAt(0)).getProgress());
    }

    @Test
    public void theOfflineVoiceSceneChosenInTheGeneralSettingsTurnsOnTheFlagTheVoiceReads() {
        Global.option.setFlag(2481, false);
        ImeSubConfigActivity general = open(1);
        tap(general, general.getString(R.string.pref_key_offline_voice_scene));
        // the second scene tapped; the list closes the dialog it posts to its window
        ListView scenes = ShadowAlertDialog.getLatestAlertDialog().getListView();
        scenes.performItemClick(scenes.getAdapter().getView(1, null, scenes), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowLooper.idleMainLooper();

        ImePref.load(RuntimeEnvironment.getApplication(), true);
        assertEquals("无网络或移动网络时", ((ListPreference) general.findPreference(
                general.getString(R.string.pref_key_offline_voice_scene))).getEntry().toString());
        assertTrue(Global.option.getFlag(2481));
        Global.option.setFlag(2481, false);
    }

    @Test
    public void theCloudInputModePickedOnTheCloudPageIsTheKeyboardsCloudLevel() {
        ImeSubConfigActivity cloud = open(16);
        tap(cloud, cloud.getString(R.string.pref_key_YUNSHURU));
        ListView modes = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        assertEquals("仅高速网络", modes.getAdapter().getItem(3).toString());
        modes.performItemClick(modes.getAdapter().getView(3, null, modes), 3, 3);
        ShadowLooper.idleMainLooper();

        ImePref.load(RuntimeEnvironment.getApplication(), true);
        assertEquals(3, ImePref.key43Level);
    }

    @Test
    public void theFloatWindowPagesNotificationSwitchIsReadByTheFloatWindowWhenThePageIsLeft() {
        ReflectionHelpers.setStaticField(FloatWindowConfig.class, "instance", null);
        assertFalse(FloatWindowConfig.getInstance().getHiddenInFullscreen());
        ActivityController<ImeSubConfigActivity> floatPage = Robolectric.buildActivity(ImeSubConfigActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImeSubConfigActivity.class).putExtra("settype", (byte) 15))
                .setup();
        tap(floatPage.get(), floatPage.get().getString(R.string.pref_key_float_allow_notification));
        floatPage.pause();

        assertTrue(FloatWindowConfig.getInstance().getHiddenInFullscreen());
        ReflectionHelpers.setStaticField(FloatWindowConfig.class, "instance", null);
    }
}
