/*
 * Shows the preferences from pref_mohuyin under a custom action bar. The bar holds a title and a
 * back control that finishes the page. On API 23 and up the status bar is white with dark icons.
 */
package com.baidu.input;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.input.common.utils.RomUtil;

public class MohuyinSettingPage extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (RomUtil.isSdkAtLeast23()) {
            int flag = getWindow().getDecorView().getSystemUiVisibility();
            flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
        super.onCreate(savedInstanceState);
        ActionBar ab = getActionBar();
        // Without an action bar the custom title and back control are skipped and only the
        // preferences load.
        if (ab != null) {
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setCustomView(R.layout.settings_top_type_show);
            // The title view can be found only after setCustomView has inflated the layout that
            // contains it.
            TextView titleTv = (TextView)findViewById(R.id.ai_settings_title_tv);
            titleTv.setText(getString(R.string.setting_mohuyin));
            View backLl = findViewById(R.id.ll_ai_settings_out_back_iv);
            backLl.setOnClickListener(v -> finish());
        }
        addPreferencesFromResource(R.xml.pref_mohuyin);
    }
}
