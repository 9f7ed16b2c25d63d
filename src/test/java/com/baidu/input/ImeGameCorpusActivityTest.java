package com.baidu.input;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.input.gamekeyboard.beans.GameCorpusBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImeGameCorpusActivityTest {

    @Test
    public void theGamesPhrasesAreListedUnderItsTitle() {
        GameCorpusBean bean = new GameCorpusBean();
        bean.setData(new ArrayList<>(Arrays.asList("gg", "nice shot", "wait for me")));
        ImeGameCorpusActivity page = Robolectric.buildActivity(ImeGameCorpusActivity.class,
                new Intent().putExtra("title", "Arena").putExtra("game_corpus_info", bean)).setup().get();

        assertEquals(3, ((RecyclerView) page.findViewById(R.id.rlv_corpus_list)).getAdapter().getItemCount());
        assertEquals("Arena", ((TextView) page.findViewById(R.id.banner_heading)).getText().toString());
    }
}
