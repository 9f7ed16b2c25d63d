package com.baidu.input.ime.front.clipboard;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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

        RecordService service = Robolectric.buildService(RecordService.class, intent).create().get();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ClassParameter.from(Intent.class, intent));
        ShadowLooper.idleMainLooper();

        assertEquals("copied text", new RecordOptImpl(app).list().get(0).getSource());
        assertEquals(1, results.size());
        assertEquals(1, results.get(0).getIntExtra("extra_count", -1));

        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ClassParameter.from(Intent.class, new Intent("CLEAN_RECORDS")));
        assertEquals(0, new RecordOptImpl(app).count());
    }
}
