package com.baidu.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImeSkinTryActivityTest {

    @Test
    public void tryPageStandsAsTheOpenTryOutUntilATapOutsideTheFieldClosesIt() {
        ImeSkinTryActivity page = Robolectric.buildActivity(ImeSkinTryActivity.class,
                new Intent().putExtra("fromNet", false).putExtra("key_uid", 48424)).setup().get();

        assertSame(page, ImeSkinTryActivity.getInstance());
        page.findViewById(R.id.banner).performClick();
        assertFalse(page.isFinishing());

        ((View) page.findViewById(R.id.banner).getParent()).performClick();
        assertTrue(page.isFinishing());
        assertNull(ImeSkinTryActivity.getInstance());
    }
}
