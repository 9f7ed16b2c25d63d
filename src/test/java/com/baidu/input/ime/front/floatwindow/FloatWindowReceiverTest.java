package com.baidu.input.ime.front.floatwindow;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowReceiverTest {

    @Test
    public void firstPhoneStateBroadcastStartsListeningToCalls() {
        Context app = RuntimeEnvironment.getApplication();
        FloatWindowReceiver receiver = new FloatWindowReceiver();
        receiver.register(app);

        receiver.onReceive(app, new Intent("android.intent.action.PHONE_STATE"));

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        assertNotNull(shadowOf(tm).getListener());
    }
}
