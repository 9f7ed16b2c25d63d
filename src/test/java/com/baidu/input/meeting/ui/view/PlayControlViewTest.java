package com.baidu.input.meeting.ui.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.baidu.input.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayControlViewTest {

    @Test
    public void playAndFinishClicksReachTheListener() {
        final StringBuilder calls = new StringBuilder();
        PlayControlView control = new PlayControlView(new PlayControlView.ControlListener() {
            @Override
            public void onPlay() {
                calls.append("play ");
            }

            @Override
            public void onFinish() {
                calls.append("finish");
            }
        });
        View play = new View(RuntimeEnvironment.getApplication());
        play.setId(R.id.meeting_edit_play_play);
        View finish = new View(RuntimeEnvironment.getApplication());
        finish.setId(R.id.meeting_edit_play_finish);

        control.onClick(play);
        control.onClick(finish);

        assertEquals("play finish", calls.toString());
    }
}
