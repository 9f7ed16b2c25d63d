package com.baidu.input.meeting.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.baidu.aiboard.ImeService;
import com.baidu.input.R;
import com.baidu.input.meeting.ui.NoteMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NoteListActivityTest {

    @Test
    public void withNoNotesTheStartPageIsShown() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/" + ImeService.class.getName());

        NoteListActivity page = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertFalse(page.isFinishing());
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.meeting_content_fragment)
                instanceof NoteMainFragment);
    }
}
