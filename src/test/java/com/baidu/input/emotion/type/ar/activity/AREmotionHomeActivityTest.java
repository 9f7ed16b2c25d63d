package com.baidu.input.emotion.type.ar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;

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
    public void opensOnTheEmoticonPageAndTheCameraOpensTheRecorder() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AREmotionHomeActivity page = Robolectric.buildActivity(AREmotionHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AREmotionHomeActivity.class)).setup().get();

        assertTrue(page.findViewById(R.id.ar_toolbar_emoticon).isSelected());
        assertEquals(1, page.getContentContainer().getChildCount());

        page.findViewById(R.id.ar_toolbar_camera_icon).performClick();
        Intent started = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ARFullRecordActivity.class.getName(), started.getComponent().getClassName());
    }
}
