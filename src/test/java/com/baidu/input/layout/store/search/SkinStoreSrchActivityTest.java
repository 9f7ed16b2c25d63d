package com.baidu.input.layout.store.search;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.layout.widget.SearchBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinStoreSrchActivityTest {

    @Test
    public void searchBarAndRecommendShowTheTypesPrompts() {
        SkinStoreSrchActivity page = Robolectric.buildActivity(SkinStoreSrchActivity.class).setup().get();

        assertEquals(page.getString(R.string.store_skin_search_hint), ((SearchBar) page.findViewById(R.id.search_bar)).getHint());
        assertEquals(page.getString(R.string.skin_recommend), ((TextView) page.findViewById(R.id.err_recommend)).getText().toString());
    }
}
