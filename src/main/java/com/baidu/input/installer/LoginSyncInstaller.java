package com.baidu.input.installer;

import android.content.Context;
import android.content.Intent;

import com.baidu.aiboard.ImeAccountActivity;
import com.baidu.input.ime.loginguide.LoginManager;
import com.baidu.input.pub.AccountManagerFactory;

/**
 * Opened from the notice that many words were learnt: a signed-in user goes on to the word stock
 * sync, anyone else to the sign-in screen first.
 */
public class LoginSyncInstaller extends AbsInstaller {

    public LoginSyncInstaller(Context context) {
        super(context);
        if (AccountManagerFactory.getManager().isLogin()) {
            LoginManager.clearLoginPrompt(context, true);
        } else {
            LoginManager.clearLoginPrompt(context, false);
            Intent intent = new Intent(context, ImeAccountActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        finish();
    }
}
