package com.baidu.input.ime.front.clipboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {

    @Test
    public void queuedInsertIsStoredAndAnnouncedWithTheCount() {
        Context app = RuntimeEnvironment.getApplication();
        final List<Intent> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("INSERT_RECORD"));
        Record record = RecordUtils.createRecord("copied text");
        record.setClipRecord(true);
        Intent intent = new Intent(app, RecordService.class).setAction("INSERT_RECORD")
                .putExtra("extra_note", record);

        ServiceController<RecordService> controller =
                Robolectric.buildService(RecordService.class, intent).create().startCommand(0, 1);
        Looper worker = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
        shadowOf(worker).idle();
        ShadowLooper.idleMainLooper();

        assertEquals("copied text", new RecordOptImpl(app).list().get(0).getSource());
        assertEquals(1, results.size());
        assertEquals(1, results.get(0).getIntExtra("extra_count", -1));

        controller.withIntent(new Intent("CLEAN_RECORDS")).startCommand(0, 2);
        shadowOf(worker).idle();
        assertEquals(0, new RecordOptImpl(app).count());
    }
}
