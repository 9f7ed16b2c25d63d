package com.baidu.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.input.layout.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImeSettingsSearchActivityTest {

    @Test
    public void searchButtonInTheActionBarClosesTheScreen() {
        ImeSettingsSearchActivity page = Robolectric.buildActivity(ImeSettingsSearchActivity.class).setup().get();
        SearchView search = (SearchView) page.getActionBar().getCustomView();
        assertFalse(page.isFinishing());

        search.findViewById(R.id.search_button).performClick();

        assertTrue(page.isFinishing());
    }
}
