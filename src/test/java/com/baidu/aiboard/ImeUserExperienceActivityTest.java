package com.baidu.aiboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;

import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.emotion.util.AvoidDoubleClickUtil;
import com.baidu.input.pub.IntentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImeUserExperienceActivityTest {

    @Test
    public void confirmingTheFlowDialogReportsItsCodeOnce() {
        final StringBuilder answers = new StringBuilder();
        ImeUserExperienceActivity.callback = new ImeUserExperienceActivity.ResultCallback() {
            @Override
            public void onResult(byte result) {
                answers.append("ok").append(result);
            }

            @Override
            public void onError(byte cause) {
                answers.append("error").append(cause);
            }
        };
        ImeUserExperienceActivity page = Robolectric.buildActivity(ImeUserExperienceActivity.class,
                new Intent().putExtra("flow", (byte) 5)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("ok5", answers.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void theHelpPagesEntriesShowTheirNotices() {
        ReflectionHelpers.setStaticField(AvoidDoubleClickUtil.class, "lastClickTime", 0L);
        Intent help = new Intent(RuntimeEnvironment.getApplication(), ImeSubConfigActivity.class)
                .putExtra("settype", (byte) 9).putExtra("title", "Help");
        ImeSubConfigActivity settings = Robolectric.buildActivity(ImeSubConfigActivity.class, help).setup().get();
        String[] entries = {"USEREXP", "about", "SERVICE_AGREEMENT"};
        String[] notices = {"用户体验计划", "版本 1.0", "服务协议"};
        for (int i = 0; i < entries.length; i++) {
            ReflectionHelpers.setStaticField(AvoidDoubleClickUtil.class, "lastClickTime", 0L);
            Preference entry = settings.findPreference(entries[i]);
            settings.onPreferenceTreeClick(settings.getPreferenceScreen(), entry);
            Intent next = shadowOf(settings).getNextStartedActivity();
            ImeUserExperienceActivity page = Robolectric.buildActivity(ImeUserExperienceActivity.class, next).setup().get();
            ShadowAlertDialog notice = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
            assertTrue(notices[i], (notice.getTitle() + " " + notice.getMessage()).contains(notices[i]));
            ShadowAlertDialog.getLatestDialog().dismiss();
            ShadowLooper.idleMainLooper();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void theKeyboardsSdCardNoticeOpensTheAppSettingsToMoveIt() {
        Application app = RuntimeEnvironment.getApplication();
        IntentManager.startTarget(app, (byte) 36, null);
        ImeUserExperienceActivity page = Robolectric.buildActivity(ImeUserExperienceActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:" + app.getPackageName(), next.getDataString());
    }
}
