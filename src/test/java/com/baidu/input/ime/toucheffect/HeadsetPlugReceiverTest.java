package com.baidu.input.ime.toucheffect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeadsetPlugReceiverTest {

    @Test
    public void wiredPlugAndUnplugSetTheHeadsetFlag() {
        Context app = RuntimeEnvironment.getApplication();
        HeadsetPlugReceiver receiver = new HeadsetPlugReceiver();
        HeadsetPlugReceiver.stateChanged = true;

        receiver.onReceive(app, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(HeadsetPlugReceiver.headsetConnected);
        assertFalse(HeadsetPlugReceiver.stateChanged);

        receiver.onReceive(app, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertFalse(HeadsetPlugReceiver.headsetConnected);
    }
}
