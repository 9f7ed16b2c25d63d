package com.baidu.input;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;

import com.baidu.AiPrefKeys;
import com.baidu.input.manager.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImeFrontSettingActivityTest {

    @Test
    public void clipRowTogglesTheSmartClipSwitch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeFrontSettingActivity.class)
                .putExtra("key", 48424);
        ImeFrontSettingActivity page = Robolectric.buildActivity(ImeFrontSettingActivity.class, intent).setup().get();
        CheckBox clip = (CheckBox) page.findViewById(R.id.checkbox_allowclip);
        boolean before = clip.isChecked();

        page.findViewById(R.id.btn_allowclip).performClick();

        assertEquals(!before, clip.isChecked());
        assertEquals(!before, PreferenceManager.defaultPreference.getBoolean(AiPrefKeys.SMART_CLIP_COMM_SWITCH, before));
    }
}
