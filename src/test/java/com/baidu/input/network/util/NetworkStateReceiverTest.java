package com.baidu.input.network.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.input.pub.Global;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    @Test
    public void connectivityChangeRefreshesTheNetworkType() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Global.networkType = 0;

        new NetworkStateReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(4, Global.networkType);

        shadowOf(cm).setActiveNetworkInfo(null);
        new NetworkStateReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(0, Global.networkType);
    }

    @Test
    public void registeringAgainAfterUnregisterListensOnceMore() throws Exception {
        Field stale = NetworkStateReceiver.class.getDeclaredField("receiver");
        stale.setAccessible(true);
        stale.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        NetworkStateReceiver.registerReceiver(app);
        NetworkStateReceiver.unregisterReceiver(app);

        assertTrue(NetworkStateReceiver.registerReceiver(app));
        boolean listening = false;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            listening |= w.getBroadcastReceiver() == stale.get(null);
        }
        assertTrue(listening);
    }
}
