package com.baidu.input.ime.front.pub;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SmsUtils {

    /**
     * The messaging app's compose screen for the number, with the body filled in.
     */
    public static Intent createSmsIntent(Context context, String number, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
        intent.putExtra("sms_body", body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
