package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ImeNoteListActivityTest {

    @Test
    public void showsTheNoteListAndItsBackupButtonOpensTheQuickAccessSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeNoteListActivity.class)
                .putExtra("key", 0xBD28);
        ImeNoteListActivity page = Robolectric.buildActivity(ImeNoteListActivity.class, intent).setup().get();

        assertFalse(page.isFinishing());
        assertEquals(page.getString(R.string.front_note_empty),
                ((TextView) page.findViewById(R.id.err_hint)).getText().toString());

        page.findViewById(R.id.note_backup_button).performClick();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImeSubConfigActivity.class.getName(), started.getComponent().getClassName());
        assertEquals((byte) 15, started.getByteExtra("settype", (byte) 0));
    }
}
