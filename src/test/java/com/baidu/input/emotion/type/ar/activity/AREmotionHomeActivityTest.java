package com.baidu.input.emotion.type.ar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.baidu.input.ImeMainActivity;
import com.baidu.input.R;
import com.baidu.input.emotion.type.ar.armake.view.ARFullRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AREmotionHomeActivityTest {

    @Test
    public void theHomeEntryOpensOnTheEmoticonPageUnderItsToolbarTheTabsOpenTheirPagesAndTheCameraOpensTheRecorder() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImeMainActivity home = Robolectric.buildActivity(ImeMainActivity.class).setup().get();
        home.findViewById(R.id.iv_ar).performClick();
        AREmotionHomeActivity page = Robolectric.buildActivity(AREmotionHomeActivity.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        View screen = page.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);

        View camera = page.findViewById(R.id.ar_toolbar_camera_icon);
        int[] at = new int[2];
        camera.getLocationInWindow(at);
        View toolbar = page.findViewById(R.id.home_ar_toolbar);
        assertTrue(camera.getWidth() > 0 && camera.getHeight() > 0 && at[1] + camera.getHeight() <= toolbar.getBottom());
        assertEquals(toolbar.getBottom(), page.getContentContainer().getTop());
        assertTrue(page.findViewById(R.id.ar_toolbar_emoticon).isSelected());
        assertEquals(1, page.getContentContainer().getChildCount());

        page.findViewById(R.id.ar_toolbar_square).performClick();
        page.findViewById(R.id.ar_toolbar_collection).performClick();
        assertTrue(page.findViewById(R.id.ar_toolbar_collection).isSelected());
        assertEquals(3, page.getContentContainer().getChildCount());
        camera.performClick();
        Intent started = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ARFullRecordActivity.class.getName(), started.getComponent().getClassName());
    }
}
