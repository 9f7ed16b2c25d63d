package com.baidu.input.emotion.type.ar.armake.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.input.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AREmojiManagerActivityTest {

    @Test
    public void manageButtonTogglesEditModeAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AREmojiManagerActivity.class)
                .putExtra("ar_emoji_manager_type", 1);
        AREmojiManagerActivity page = Robolectric.buildActivity(AREmojiManagerActivity.class, intent).setup().get();
        TextView manage = page.findViewById(R.id.ar_emoji_manager);

        assertEquals(page.getString(R.string.ar_emotion), ((TextView) page.findViewById(R.id.ar_manager_title)).getText().toString());
        manage.performClick();
        assertEquals(page.getString(R.string.bt_cancel), manage.getText().toString());
        manage.performClick();
        assertEquals(page.getString(R.string.manage), manage.getText().toString());

        page.findViewById(R.id.activity_back_btn).performClick();
        assertTrue(page.isFinishing());
    }
}
