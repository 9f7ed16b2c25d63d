package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImeDataClearActivityTest {

    @Test
    public void listsTheClearableDataAndSelectAllChecksEveryRow() {
        ImeDataClearActivity page = Robolectric.buildActivity(ImeDataClearActivity.class).setup().visible().get();
        ListView list = page.getListView();
        assertEquals(page.getResources().getStringArray(R.array.dataclear_item_descs).length, list.getCount());

        page.findViewById(R.id.data_clear_btn_select_all).performClick();

        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.data_clear_item_check)).isChecked());
        }
    }
}
