package com.baidu.input.ime.ocr.ui;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.ime.ocr.OcrHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
}
