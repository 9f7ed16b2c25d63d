package com.baidu.input.meeting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.meeting.NoteUtils;

import com.baidu.input.meeting.service.NoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    @Test
    public void creatingANoteThroughTheNoteServiceShowsTheCreatingDialog() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, NoteService.class);
        NoteService service = Robolectric.buildService(NoteService.class, bind).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, NoteService.class), service.onBind(bind));

        NoteActivity page = Robolectric.buildActivity(NoteActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertFalse(page.isFinishing());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        String creating = String.format(page.getString(R.string.note_creating), NoteUtils.getNoteTypeName(page, 0));
        assertEquals(creating, ((TextView) loading.findViewById(R.id.loading_tv)).getText().toString());
    }
}
