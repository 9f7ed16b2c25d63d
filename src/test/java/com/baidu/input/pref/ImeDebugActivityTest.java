package com.baidu.input.pref;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.baidu.input.R;
import com.baidu.input.manager.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImeDebugActivityTest {

    @Test
    public void animationSwitchIsStoredWhereTheVoiceAnimationReadsIt() {
        ImeDebugActivity page = Robolectric.buildActivity(ImeDebugActivity.class).setup().get();
        Switch anim = page.findViewById(R.id.switch_anim_debug);
        assertTrue(anim.isChecked());

        anim.performClick();

        assertFalse(PreferenceManager.mmkvPreference.getBoolean("switch_anim_debug", true));
        ImeDebugActivity reopened = Robolectric.buildActivity(ImeDebugActivity.class).setup().get();
        assertFalse(((Switch) reopened.findViewById(R.id.switch_anim_debug)).isChecked());
    }
}
