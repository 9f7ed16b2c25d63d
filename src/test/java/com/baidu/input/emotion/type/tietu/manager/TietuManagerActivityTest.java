package com.baidu.input.emotion.type.tietu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.input.emotion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TietuManagerActivityTest {

    @Test
    public void showsTheStickerGridWithNothingSelectedAndBackCloses() throws InterruptedException {
        TietuManagerActivity page = Robolectric.buildActivity(TietuManagerActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.collection_emotion_view);
        TextView remove = (TextView) page.findViewById(R.id.remove);

        assertTrue(grid.getAdapter() instanceof TietuManagerAdapter);
        // The stored stickers are read on the IO thread and shown back on the main thread.
        for (int i = 0; i < 50 && remove.getText().length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(String.format(page.getString(R.string.remove), 0), remove.getText().toString());

        page.findViewById(R.id.activity_back_btn).performClick();
        assertTrue(page.isFinishing());
    }
}
