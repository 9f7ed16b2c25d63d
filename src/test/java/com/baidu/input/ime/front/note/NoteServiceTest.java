package com.baidu.input.ime.front.note;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteServiceTest {

    private static void send(NoteService service, Intent intent) {
        service.onHandleIntent(intent);
    }

    @Test
    public void queuedNotesAreInsertedThenCleaned() {
        Context app = RuntimeEnvironment.getApplication();
        NoteService service = Robolectric.buildService(NoteService.class).create().get();

        send(service, new Intent("INSERT_NOTE").putExtra("extra_note", NoteUtils.createNote("a note")));
        NoteOptImpl notes = new NoteOptImpl(app);
        assertEquals(1, notes.count());
        assertEquals("a note", notes.list().get(0).getSource());

        send(service, new Intent("CLEAN_NOTES"));
        assertEquals(0, notes.count());
    }
}
