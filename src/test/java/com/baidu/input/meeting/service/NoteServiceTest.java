package com.baidu.input.meeting.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteServiceTest {

    @Test
    public void recordingKeepsTheServiceInTheForegroundUntilExit() {
        NoteService service = Robolectric.buildService(NoteService.class).create().get();
        NoteService.NoteBinder binder = (NoteService.NoteBinder) service.onBind(new Intent());

        binder.onReady();
        assertTrue(binder.isForeground());
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        binder.onExit();
        assertFalse(binder.isForeground());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
