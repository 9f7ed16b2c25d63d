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

@RunWith(RobolectricTestRunner.class)
public class ImeCLipListActivityTest {

    @Test
    public void showsTheClipListWithItsEmptyHint() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeCLipListActivity.class)
                .putExtra("key", 0xBD28);
        ImeCLipListActivity page = Robolectric.buildActivity(ImeCLipListActivity.class, intent).setup().get();

        assertFalse(page.isFinishing());
        assertEquals(page.getString(R.string.front_clip_empty),
                ((TextView) page.findViewById(R.id.err_hint)).getText().toString());
    }
}
