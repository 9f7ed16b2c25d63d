/*
 * Routes each click into the AppSwitchActivity it was built with, choosing by the value
 * AppSwitchActivity.e returns for that activity: 1 calls c, 2 calls b, 3 calls a, 4 calls f.
 */
package com.baidu;

import android.view.View;

import com.baidu.browser.sailor.feature.appswitch.AppSwitchActivity;

public class AppSwitchClickListener implements View.OnClickListener {
    final AppSwitchActivity activity;

    public AppSwitchClickListener(AppSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (AppSwitchActivity.e(activity)) {
            case 1:
                activity.c();
                break;
            case 2:
                activity.b();
                break;
            case 3:
                activity.a();
                break;
            case 4:
                AppSwitchActivity.f(activity);
                break;
            // Any other value ignores the click.
            default:
                break;
        }
    }
}
