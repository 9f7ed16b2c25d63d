package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.layout.ciku.cell.LocalCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImeCellManActivityTest {

    @Test
    public void localCellPageShowsTheLocalCellsUnderATitleWhoseBackButtonLeaves() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeCellManActivity.class)
                .putExtra("key", 0xBD28).putExtra("index", (byte) 1);
        ImeCellManActivity page = Robolectric.buildActivity(ImeCellManActivity.class, intent).setup().get();

        assertFalse(page.isFinishing());
        ViewGroup content = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.title).getParent()).getChildAt(1);
        assertTrue(content.getChildAt(0) instanceof LocalCellView);
        View back = page.findViewById(R.id.banner_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(page.isFinishing());
    }
}
