package com.baidu.input.ime.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.ime.ocr.OcrHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OcrCameraActivityTest {

    @Test
    public void theRequestedCardTypeOpensOnItsTabWithTheCardFrame() {
        OcrHelper.maxHeight = 5;
        OcrCameraActivity camera = Robolectric.buildActivity(OcrCameraActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(4, ((TabLayout) camera.findViewById(R.id.tabs_type)).getSelectedTabPosition());
        assertEquals(5, OcrHelper.ocrType);
        assertEquals(camera.getString(R.string.ocr_camera_business_card_hint),
                ((TextView) camera.findViewById(R.id.tv_tip)).getText().toString());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.view_card_mask).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.view_line_mask).getVisibility());
    }

    @Test
    public void theChosenTabIsKeptWhenTheScreenIsRecreated() {
        OcrHelper.maxHeight = -1;
        ActivityController<OcrCameraActivity> controller =
                Robolectric.buildActivity(OcrCameraActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ((TabLayout) controller.get().findViewById(R.id.tabs_type)).getTabAt(3).select();

        controller.recreate();
        ShadowLooper.idleMainLooper();

        assertEquals(3, ((TabLayout) controller.get().findViewById(R.id.tabs_type)).getSelectedTabPosition());
        assertEquals(0, OcrHelper.ocrType);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.view_card_mask).getVisibility());
    }

    @Test
    public void theShutterGalleryAndCancelHaveWordsOnTheScreenBesideThePreview() {
        OcrCameraActivity camera = Robolectric.buildActivity(OcrCameraActivity.class).setup().get();
        View window = camera.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);

        assertTrue(camera.findViewById(R.id.camera).getHeight() > 400);
        for (int id : new int[] {R.id.camera_btn, R.id.gallery_btn, R.id.tv_cancel}) {
            TextView control = (TextView) camera.findViewById(id);
            int[] at = new int[2];
            control.getLocationInWindow(at);
            assertTrue(control.getText().length() > 0);
            assertTrue(control.getWidth() > 0 && control.getHeight() > 0 && at[1] + control.getHeight() <= 800);
        }
    }
}
