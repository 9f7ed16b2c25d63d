package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImeCropImageActivityTest {

    @Test
    public void transferLaunchOpensTheGalleryPicker() {
        ImeCropImageActivity page = Robolectric.buildActivity(ImeCropImageActivity.class,
                new Intent().putExtra("key", 0xBD28).putExtra("transfer", true).putExtra("type", 1))
                .setup().get();
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(page).getNextStartedActivityForResult();

        assertFalse(page.isFinishing());
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        assertEquals(3, picker.requestCode);
    }
}
