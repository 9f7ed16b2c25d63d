package com.baidu.input.emotion.type.tietu.soft;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubmitPicHelperTest {

    @Test
    public void otherAppGetsAViewInTheHelpersContext() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View[] shown = new View[1];

        // No editor is open, so the app is neither of the two that share directly.
        new SubmitPicHelper(host).shareByApp("/sdcard/pic.png", view -> shown[0] = view);

        assertSame(host, shown[0].getContext());
    }
}
