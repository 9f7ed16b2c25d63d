/*
 * Shows a settings page for either the note or the clipboard feature, picked by an int extra, and
 * closes itself when the phone state changes. onCreate goes on only when the launch intent carries
 * the expected "key" extra. handleIntent builds the chosen view, sets it as content and keeps it
 * as quickView, which onResume passes the intent to and onPause tells to exit. The registered flag
 * keeps register and unRegister paired across a phone-state broadcast, a home press and onDestroy.
 */
package com.baidu.input;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.front.ClipSettingView;
import com.baidu.input.ime.front.IQuickView;
import com.baidu.input.ime.front.NoteSettingView;
import com.baidu.input.pub.Global;

public class ImeFrontSettingActivity extends ImeHomeFinishActivity {

    private IQuickView quickView;

    /**
     * On ACTION_PHONE_STATE_CHANGED it unregisters first and then finishes, unless finishing is
     * already under way.
     */
    private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                // 来电时关闭当前页面
                unRegister();
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    };

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * both register and unRegister check this flag first.
     */
    protected boolean registered = false;

    @Override
    public void onHomePressed() {
        unRegister();
        super.onHomePressed();
    }

    /**
     * Register the phone state receiver.
     */
    protected void register() {
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            // Only senders holding this permission can deliver to the receiver; the null handler
            // makes onReceive run on the main thread.
            this.registerReceiver(phoneStateReceiver, intentFilter, "com.baidu.aiboard.permission.REGISTERRECEIVE", null);
            registered = true;
        }
    }

    /**
     * Unregister the phone state receiver.
     */
    protected void unRegister() {
        if (registered) {
            this.unregisterReceiver(phoneStateReceiver);
            registered = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, so any launch without this exact value finishes without
        // building a view or registering the receiver.
        if(getIntent().getIntExtra("key", 0) != 48424){
            finish();
        }else{
            handleIntent(getIntent());
            this.register();
        }
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        quickView.handleIntent(getIntent());
    }

    /**
     * A null intent or a missing extra both fall back to type 2, the clipboard page; any other
     * value leaves the content view and quickView as they were.
     */
    public final void handleIntent(Intent intent) {
        // 1: 便签设置, 2: 剪贴板设置
        int type = 2;
        if (null != intent) {
            type = intent.getIntExtra("extra_type", 2);
        }
        if (1 == type) {
            NoteSettingView noteSettingView = new NoteSettingView(this);
            setContentView(noteSettingView);
            this.quickView = noteSettingView;
        } else if (2 == type) {
            ClipSettingView clipSettingView = new ClipSettingView(this);
            setContentView(clipSettingView);
            this.quickView = clipSettingView;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (quickView != null) {
            quickView.onExit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegister();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent keeps returning the original launch intent and the
        // new extras are not applied; the user only sees this short toast.
        String msg = Global.imeService.getString(R.string.plugin_multimedia_menu_click);
        ToastUtil.showText(ImeFrontSettingActivity.this, msg, Toast.LENGTH_SHORT);
    }
}
