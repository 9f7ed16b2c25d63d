package com.baidu.aiboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.AiPrefKeys;
import com.baidu.input.ImeMainConfigActivity;
import com.baidu.input.emotion.util.AvoidDoubleClickUtil;
import com.baidu.input.manager.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImeChooseIconActivityTest {

    @Test
    public void theSettingsEntryOpensTheChoiceWhichTheAssistantReads() {
        ReflectionHelpers.setStaticField(AvoidDoubleClickUtil.class, "lastClickTime", 0L);
        ImeMainConfigActivity settings = Robolectric.buildActivity(ImeMainConfigActivity.class).setup().get();
        PreferenceManager.mmkvPreference.putInt(AiPrefKeys.KEY_ASSIST_ANIM_TYPE, 0).apply();
        Preference entry = settings.findPreference(AiPrefKeys.KEY_CHOOSE_ICON);
        while (shadowOf(settings).getNextStartedActivity() != null) {
            // the setup guide the page opens while the keyboard is not yet enabled
        }
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), entry);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ImeChooseIconActivity.class.getName(), next.getComponent().getClassName());

        ImeChooseIconActivity page = Robolectric.buildActivity(ImeChooseIconActivity.class, next).setup().get();
        RadioGroup icons = (RadioGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((RadioButton) icons.getChildAt(0)).isChecked());
        icons.getChildAt(1).performClick();

        assertEquals(1, PreferenceManager.mmkvPreference.getInt(AiPrefKeys.KEY_ASSIST_ANIM_TYPE, 0));
        assertTrue(page.isFinishing());
        // the keyboard's candidate bar draws the diamond robot from its animation file
        Robolectric.buildService(ImeService.class).create();
    }

    @After
    public void theSphereAgain() {
        PreferenceManager.mmkvPreference.putInt(AiPrefKeys.KEY_ASSIST_ANIM_TYPE, 0).apply();
    }
}
