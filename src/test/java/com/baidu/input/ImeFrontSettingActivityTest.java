package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.baidu.AiPrefKeys;
import com.baidu.input.ime.front.floatwindow.FloatWindowConfig;
import com.baidu.input.ime.front.note.ClipNotificationManager;
import com.baidu.input.ime.front.utils.ClipManager;
import com.baidu.input.manager.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImeFrontSettingActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startFromThisApplicationsSettings() {
        PreferenceManager.init(app);
        ReflectionHelpers.setStaticField(FloatWindowConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(ClipNotificationManager.class, "instance", null);
    }

    @After
    public void stopWatchingTheClipboard() {
        ClipManager.stopMonitoring(app);
    }

    @Test
    public void notePageShowsItsWordsAndStoresTheNotificationSwitch() {
        Intent intent = new Intent(app, ImeFrontSettingActivity.class).putExtra("extra_type", 1)
                .putExtra("key", 48424).putExtra("key_from_noti", true);
        ImeFrontSettingActivity page = Robolectric.buildActivity(ImeFrontSettingActivity.class, intent).setup().get();
        for (int id : new int[] {R.id.btn_allowicon, R.id.btn_allowfling, R.id.btn_allownotification,
                R.id.btn_more, R.id.btn_finish}) {
            assertTrue(((Button) page.findViewById(id)).getText().length() > 0);
        }

        page.findViewById(R.id.btn_allownotification).performClick();

        assertTrue(((CheckBox) page.findViewById(R.id.checkbox_allownotification)).isChecked());
        ReflectionHelpers.setStaticField(FloatWindowConfig.class, "instance", null);
        assertTrue(FloatWindowConfig.getInstance().getHiddenInFullscreen());
    }

    @Test
    public void theClosedEntriesLabelGoesAgainWhenAnEntryIsTurnedBackOn() {
        FloatWindowConfig.getInstance().setRotationSwitchOn(true);
        FloatWindowConfig.getInstance().setExtraSwitchOn(true);
        Intent intent = new Intent(app, ImeFrontSettingActivity.class).putExtra("extra_type", 1)
                .putExtra("key", 48424);
        ImeFrontSettingActivity page = Robolectric.buildActivity(ImeFrontSettingActivity.class, intent).setup().get();
        page.findViewById(R.id.btn_allowicon).performClick();
        page.findViewById(R.id.btn_allowfling).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.label_openfloat).getVisibility());

        page.findViewById(R.id.btn_allowicon).performClick();

        assertEquals(View.GONE, page.findViewById(R.id.label_openfloat).getVisibility());
    }

    @Test
    public void theCopiedTextsNotificationOpensTheClipPageWhoseRowTogglesTheSmartClipSwitch() {
        FloatWindowConfig.getInstance().setHiddenInFullscreen(true);
        ClipManager.startMonitoring(app);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "copied text"));
        ShadowLooper.idleMainLooper();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        Intent intent = shadowOf(shown.contentIntent).getSavedIntent();

        ImeFrontSettingActivity page = Robolectric.buildActivity(ImeFrontSettingActivity.class, intent).setup().get();
        assertFalse(page.isFinishing());
        Button row = page.findViewById(R.id.btn_allowclip);
        assertTrue(row.getText().length() > 0);
        CheckBox clip = (CheckBox) page.findViewById(R.id.checkbox_allowclip);
        boolean before = clip.isChecked();

        row.performClick();

        assertEquals(!before, clip.isChecked());
        assertEquals(!before, PreferenceManager.defaultPreference.getBoolean(AiPrefKeys.SMART_CLIP_COMM_SWITCH, before));
    }
}
