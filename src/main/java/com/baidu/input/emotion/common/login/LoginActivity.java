package com.baidu.input.emotion.common.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.ServiceLocator2;
import com.baidu.input.cocomodule.account.IAccount;
import com.baidu.input.emotion.type.ar.activity.EmotionARPreviewActivity;
import com.baidu.input.sapi.SapiWebViewUtil;
import com.baidu.sapi2.SapiWebView;

/**
 * 表情发布前的账号登录页。登录页结束时，已登录则把带来的参数原样作为结果交回；从 AR 预览来的（jump_login_type 2）带着这些参数回到预览页。
 */
public class LoginActivity extends Activity {

    private SapiWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isLogin()) {
            onLoginFinished();
            return;
        }
        webView = new SapiWebView(this);
        SapiWebViewUtil.setupWebView(this, webView);
        webView.setOnFinishCallback(this::onLoginFinished);
        setContentView(webView);
    }

    @Override
    public void onBackPressed() {
        if (webView != null) {
            webView.back();
        } else {
            super.onBackPressed();
        }
    }

    private void onLoginFinished() {
        if (isLogin()) {
            setResult(RESULT_OK, new Intent().putExtras(getIntent()));
            if (getIntent().getIntExtra("jump_login_type", 0) == 2) {
                startActivity(new Intent(getIntent()).setClass(this, EmotionARPreviewActivity.class));
            }
        }
        finish();
    }

    private static boolean isLogin() {
        IAccount account = ServiceLocator2.get(IAccount.class);
        return account != null && account.isLogin();
    }
}
