package com.baidu.input.ime.ocr.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.baidu.input.R;
import com.baidu.input.ime.ocr.OcrHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class OcrMaskActivityTest {

    @Test
    public void withoutAnImageTheGalleryOpensAndTheChosenMaskIsKeptForNextTime() {
        OcrHelper.ocrType = -1;
        OcrMaskActivity first = Robolectric.buildActivity(OcrMaskActivity.class).setup().get();
        assertEquals(Intent.ACTION_PICK, Shadows.shadowOf(first).getNextStartedActivityForResult().intent.getAction());
        assertEquals(View.VISIBLE, first.findViewById(R.id.rect_mask).getVisibility());

        first.findViewById(R.id.indicate_paint_mask).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.paint_mask).getVisibility());

        OcrMaskActivity next = Robolectric.buildActivity(OcrMaskActivity.class).setup().get();
        assertEquals(View.VISIBLE, next.findViewById(R.id.paint_mask).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.rect_mask).getVisibility());
    }
}
