// Stand-in for the account sign-in SDK; nobody is ever signed in.
package com.baidu.sapi2.utils;

import android.content.Context;

public class SapiUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
