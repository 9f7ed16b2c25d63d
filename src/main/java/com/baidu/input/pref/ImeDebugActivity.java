/*
 * Debug settings screen with five switches, each bound to one boolean in the MMKV preference
 * store. onCreate reads each value into its switch, and onCheckedChanged writes the switch's new
 * state back under the same key. The two methods must use the same key for the same switch ID.
 */
package com.baidu.input.pref;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.emotion.common.EmotionPreferenceKeys;
import com.baidu.input.manager.PreferenceManager;

/**
 *输入法用于日常调试的功能开关类
 */
public class ImeDebugActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // On API 23 and above, the status bar is set to white and the extra flags are ORed into
        // the existing system UI visibility, so flags already set are kept. This runs before
        // super.onCreate.
        if (RomUtil.isSdkAtLeast23()) {
            int FLAG_OPTIMIZATION_LEVEL = getWindow().getDecorView().getSystemUiVisibility() | 0x80002000;
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(FLAG_OPTIMIZATION_LEVEL);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_page);

        ActionBar actionBar = getActionBar();
        if (actionBar != null){
            // Replaces the default action bar content with a custom layout. Its back view just
            // finishes the activity.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.settings_top_type_show);
            TextView title = findViewById(R.id.ai_settings_title_tv);
            title.setText(getString(R.string.debug_page));
            View moreIdeas = findViewById(R.id.ll_ai_settings_out_back_iv);
            moreIdeas.setOnClickListener(v -> {
                finish();
            });
        }

        Switch instructionPerformScSwitch = findViewById(R.id.switch_instruction_performance_debug);
        Switch instructionFeedBackSwitch = findViewById(R.id.switch_instruction_feedback_debug);
        Switch facePerformPerformScSwitch = findViewById(R.id.switch_face_performance_debug);
        Switch classifyScSwitch = findViewById(R.id.switch_classify_debug);
        Switch animScSwitch = findViewById(R.id.switch_anim_debug);

        // Listeners are attached before the stored values are applied. A setChecked below that
        // changes a switch's state therefore triggers onCheckedChanged, which writes the same
        // value back.
        instructionPerformScSwitch.setOnCheckedChangeListener(this);
        instructionFeedBackSwitch.setOnCheckedChangeListener(this);
        facePerformPerformScSwitch.setOnCheckedChangeListener(this);
        classifyScSwitch.setOnCheckedChangeListener(this);
        animScSwitch.setOnCheckedChangeListener(this);
        instructionPerformScSwitch.setChecked(PreferenceManager.mmkvPreference.getBoolean("debug_instruction_performance", false));
        instructionFeedBackSwitch.setChecked(PreferenceManager.mmkvPreference.getBoolean("debug_instruction_feedback", false));
        facePerformPerformScSwitch.setChecked(PreferenceManager.mmkvPreference.getBoolean(EmotionPreferenceKeys.FACE_PRFORMANCE_KEY, false));
        // Unlike the first three switches, classify and animation default to on when no value is
        // stored.
        classifyScSwitch.setChecked(PreferenceManager.mmkvPreference.getBoolean("debug_switch_classify", true));
        animScSwitch.setChecked(PreferenceManager.mmkvPreference.getBoolean("switch_anim_debug", true));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Each case must use the same key and ID pairing as onCreate. A new switch needs an entry
        // in both places and must be registered with this listener.
        switch (buttonView.getId()){
            case R.id.switch_instruction_performance_debug:
                PreferenceManager.mmkvPreference.putBoolean("debug_instruction_performance", buttonView.isChecked()).apply();
                break;
            case R.id.switch_instruction_feedback_debug:
                PreferenceManager.mmkvPreference.putBoolean("debug_instruction_feedback", buttonView.isChecked()).apply();
                break;
            case R.id.switch_face_performance_debug:
                PreferenceManager.mmkvPreference.putBoolean(EmotionPreferenceKeys.FACE_PRFORMANCE_KEY, buttonView.isChecked()).apply();
                break;
            case R.id.switch_classify_debug:
                PreferenceManager.mmkvPreference.putBoolean("debug_switch_classify", buttonView.isChecked()).apply();
                break;
            case R.id.switch_anim_debug:
                PreferenceManager.mmkvPreference.putBoolean("switch_anim_debug", buttonView.isChecked()).apply();
                break;
            default:break;
        }
    }

}
