/*
 * View for the personal show screen whose one action is opening the login screen with a jump type
 * extra of 1.
 */
package com.baidu.input.emotion.type.ar.arview.myshow;

import android.content.Intent;
import android.view.View;

import com.baidu.input.emotion.common.login.LoginActivity;
import com.baidu.input.emotion.type.ar.base.baseview.ArCommonView;

/**
 * 我的爱啦
 */
@Deprecated
public class ArMyShowView extends ArCommonView {

    /**
     * 跳转登录页
     */
    final void openLoginActivity(View v) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("jump_login_type", 1);
        // Android requires this flag to start an activity from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected ArMyShowView() {
        super(null, null, 0);
    }
}
