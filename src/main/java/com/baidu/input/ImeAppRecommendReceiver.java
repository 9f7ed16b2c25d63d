package com.baidu.input;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.input.pub.EditionAS;
import com.baidu.input.pub.Global;

/**
 * Registered by the keyboard while a recommended app it downloaded is being installed: when the
 * app store arrives, its install is recorded with the recommendation and the receiver goes away.
 */
public class ImeAppRecommendReceiver extends BroadcastReceiver {

    private static final byte TYPE_INSTALL = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null || !"com.baidu.appsearch".equals(data.getSchemeSpecificPart())) {
            return;
        }
        EditionAS.dispatchEvent(context, TYPE_INSTALL, (byte) 1, (byte) 1);
        EditionAS.saveRecommend(context, TYPE_INSTALL);
        if (Global.imeService != null) {
            Global.imeService.registerAppRec(false);
        }
    }
}
