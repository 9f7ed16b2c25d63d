package com.baidu.aiboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.input.pub.AccountManagerFactory;

/**
 * The sign-in screen. Sign-in goes through the account service; the screen answers its caller
 * with RESULT_OK and "result" true only when an account is signed in afterwards, otherwise with
 * RESULT_CANCELED.
 */
public class ImeAccountActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean signedIn = AccountManagerFactory.getManager().isLogin();
        Intent data = new Intent();
        data.putExtra("result", signedIn);
        setResult(signedIn ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
