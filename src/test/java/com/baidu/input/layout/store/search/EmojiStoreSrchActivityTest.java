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
public class EmojiStoreSrchActivityTest {

    @Test
    public void searchBarAndRecommendShowTheTypesPrompts() {
        EmojiStoreSrchActivity page = Robolectric.buildActivity(EmojiStoreSrchActivity.class).setup().get();

        assertEquals(page.getString(R.string.store_emoji_search_hint), ((SearchBar) page.findViewById(R.id.search_bar)).getHint());
        assertEquals(page.getString(R.string.emoji_recommend), ((TextView) page.findViewById(R.id.err_recommend)).getText().toString());
    }
}
