package com.baidu.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.acgfont.AcgFontView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImeAcgFontActivityTest {

    @Test
    public void keyedLaunchShowsTheFontPageAndAnyOtherFinishes() {
        ImeAcgFontActivity page = Robolectric.buildActivity(ImeAcgFontActivity.class,
                new Intent().putExtra("key", 0xBD28)).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);

        assertFalse(page.isFinishing());
        assertTrue(root.getChildAt(1) instanceof AcgFontView);
        // the font rows' download buttons draw their picture as a bitmap
        View screen = page.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        screen.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

        ImeAcgFontActivity other = Robolectric.buildActivity(ImeAcgFontActivity.class,
                new Intent().putExtra("key", 1)).setup().get();
        assertTrue(other.isFinishing());
    }
}
