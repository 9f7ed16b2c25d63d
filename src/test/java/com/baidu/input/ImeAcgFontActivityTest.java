package com.baidu.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

        ImeAcgFontActivity other = Robolectric.buildActivity(ImeAcgFontActivity.class,
                new Intent().putExtra("key", 1)).setup().get();
        assertTrue(other.isFinishing());
    }
}
