package com.baidu.input.emotion.type.ar.armake.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.baidu.input.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AREmojiManagerActivityTest {

    @Test
    public void showsTheArEmotionTitleAndBackCloses() {
        AREmojiManagerActivity page = Robolectric.buildActivity(AREmojiManagerActivity.class).setup().get();
        assertEquals(page.getString(R.string.ar_emotion), ((TextView) page.findViewById(R.id.ar_manager_title)).getText().toString());

        page.findViewById(R.id.activity_back_btn).performClick();
        assertTrue(page.isFinishing());
    }
}
