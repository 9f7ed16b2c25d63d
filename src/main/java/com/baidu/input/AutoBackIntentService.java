package com.baidu.input;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.baidu.WindowUtils;
import com.baidu.input.pub.Global;

public class AutoBackIntentService extends IntentService {

    public AutoBackIntentService() {
        super(AutoBackIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final long time = System.currentTimeMillis();
        boolean check = false;
        // Poll for up to 30 seconds until the IME state reports 1
        while(!check && System.currentTimeMillis()-time< 30000) {
            check = Global.getImeState(this) == 1;
        }
        // Only a timeout exits here; a state of 1 within 30 s opens the guide.
        if ((System.currentTimeMillis()-time) > 30000) return;
        Intent start = new Intent(this, ImeGuiderActivity.class);
        // A Service context must add NEW_TASK to start an activity.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start.putExtra("just_enable", true);
        startActivity(start);
        stopSelf();
    }

    public static void startDefaultIMECheck(Context context) {
        if (WindowUtils.isServiceRunning(AutoBackIntentService.class.getName()))
            return;
        // Runs at most one polling service at a time; a second call while one is running does
        // nothing.
        Intent service = new Intent();
        service.setClass(context, AutoBackIntentService.class);
        context.startService(service);
    }
}
