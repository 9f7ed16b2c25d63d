package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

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
        // once the list has slid in, its close and backup buttons are seen on a 480x800 screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = page.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        View close = page.findViewById(R.id.btn_right);
        TextView backup = (TextView) page.findViewById(R.id.note_backup_button);
        assertTrue(close.isShown() && close.getWidth() > 0 && close.getHeight() > 0);
        assertTrue(backup.isShown() && backup.getText().length() > 0);

        backup.performClick();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImeSubConfigActivity.class.getName(), started.getComponent().getClassName());
        assertEquals((byte) 15, started.getByteExtra("settype", (byte) 0));
    }
}
