package com.baidu.input.ime.front.note;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NoteServiceTest {

    @Test
    public void queuedNotesAreInsertedThenCleaned() {
        Context app = RuntimeEnvironment.getApplication();
        Intent insert = new Intent(app, NoteService.class).setAction("INSERT_NOTE")
                .putExtra("extra_note", NoteUtils.createNote("a note"));
        ServiceController<NoteService> controller =
                Robolectric.buildService(NoteService.class, insert).create().startCommand(0, 1);
        Looper worker = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
        shadowOf(worker).idle();

        NoteOptImpl notes = new NoteOptImpl(app);
        assertEquals(1, notes.count());
        assertEquals("a note", notes.list().get(0).getSource());

        controller.withIntent(new Intent("CLEAN_NOTES")).startCommand(0, 2);
        shadowOf(worker).idle();
        assertEquals(0, notes.count());
    }
}
