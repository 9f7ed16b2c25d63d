package com.baidu.input.ime.event;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImeForWebServiceTest {

    @Test
    public void voiceStatusMessagesBecomeLocalBroadcasts() throws Exception {
        ImeForWebService service = Robolectric.setupService(ImeForWebService.class);
        final List<Integer> statuses = new ArrayList<>();
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("voice_status", -1));
            }
        }, new IntentFilter("voice_status"));
        Messenger messenger = new Messenger(service.onBind(new Intent()));

        messenger.send(Message.obtain(null, 272, 3, 0));
        messenger.send(Message.obtain(null, 1, 5, 0));
        ShadowLooper.idleMainLooper();

        assertEquals(1, statuses.size());
        assertEquals(3, (int) statuses.get(0));
    }
}
