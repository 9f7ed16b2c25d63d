/*
 * On click, starts ImeUserExperienceActivity with byte extra "key" 21, naming the class through
 * the application context but launching from handler.mContext, so handler must be set.
 */
package com.baidu.input.pref;

import android.content.Intent;
import android.view.View;

import com.baidu.aiboard.ImeUserExperienceActivity;
import com.baidu.input.pub.Global;

class OpenUserExperienceListener implements View.OnClickListener {
    PreferenceHandler handler;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(Global.getAppContext(), ImeUserExperienceActivity.class);
        intent.putExtra("key", (byte) 21);
        handler.mContext.startActivity(intent);
    }
}
