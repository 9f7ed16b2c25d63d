package com.baidu.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImeListEditorActivityTest {

    @Test
    public void opensOnlyWithTheKeyAndClosesOnRotation() {
        assertTrue(Robolectric.buildActivity(ImeListEditorActivity.class, new Intent())
                .setup().get().isFinishing());

        ActivityController<ImeListEditorActivity> controller = Robolectric.buildActivity(
                ImeListEditorActivity.class, new Intent().putExtra("key", 48424)).setup();
        assertFalse(controller.get().isFinishing());

        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.get().onConfigurationChanged(turned);
        assertTrue(controller.get().isFinishing());
    }
}
