package com.baidu.input.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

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

    @Test
    public void theBarHoldsTheTitleAndTheBackAndEachSwitchItsLabel() {
        ImeDebugActivity page = Robolectric.buildActivity(ImeDebugActivity.class).setup().get();
        View bar = page.getActionBar().getCustomView();
        TextView title = bar.findViewById(R.id.ai_settings_title_tv);
        assertEquals(page.getString(R.string.debug_page), title.getText().toString());
        for (int id : new int[] {R.id.switch_instruction_performance_debug, R.id.switch_instruction_feedback_debug,
                R.id.switch_face_performance_debug, R.id.switch_classify_debug, R.id.switch_anim_debug}) {
            assertTrue(((Switch) page.findViewById(id)).getText().length() > 0);
        }

        bar.findViewById(R.id.ll_ai_settings_out_back_iv).performClick();
        assertTrue(page.isFinishing());
    }
}
