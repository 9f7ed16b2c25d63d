package com.baidu.aiboard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.AiPrefKeys;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;

/**
 * The assistant's icon, chosen from the settings (AiPrefKeys.KEY_CHOOSE_ICON): the sphere (0) or
 * the diamond (1). The choice is kept under KEY_ASSIST_ANIM_TYPE, which the candidate bar's robot
 * (RobotViewManager) and the assistant panel (AssistantFragment) read; a tap on one saves it and
 * closes the page.
 */
public class ImeChooseIconActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.initGlobal(this);
        RadioGroup icons = new RadioGroup(this);
        String[] names = {"小圆球", "钻石"};
        for (int i = 0; i < names.length; i++) {
            RadioButton icon = new RadioButton(this);
            icon.setId(i + 1);
            icon.setText(names[i]);
            icons.addView(icon);
        }
        icons.check(PreferenceManager.mmkvPreference.getInt(AiPrefKeys.KEY_ASSIST_ANIM_TYPE, 0) + 1);
        icons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                PreferenceManager.mmkvPreference.putInt(AiPrefKeys.KEY_ASSIST_ANIM_TYPE, checkedId - 1).apply();
                finish();
            }
        });
        setContentView(icons);
    }
}
