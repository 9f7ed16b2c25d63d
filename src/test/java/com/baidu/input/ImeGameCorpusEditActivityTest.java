package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.baidu.input.gamekeyboard.beans.GameCorpusBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImeGameCorpusEditActivityTest {

    @Test
    public void finishReturnsTheEditedPhrases() {
        GameCorpusBean bean = new GameCorpusBean();
        bean.setPkgName("com.example.game");
        bean.setData(new ArrayList<>(Arrays.asList("gg", "nice shot")));
        ImeGameCorpusEditActivity page = Robolectric.buildActivity(ImeGameCorpusEditActivity.class,
                new Intent().putExtra("game_corpus_info", bean)).setup().get();
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.rlv_corpus_list)).getAdapter().getItemCount());

        page.findViewById(R.id.bt_title).performClick();

        ShadowActivity shadow = Shadows.shadowOf(page);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        GameCorpusBean result = (GameCorpusBean) shadow.getResultIntent().getSerializableExtra("game_corpus_info");
        assertEquals(Arrays.asList("gg", "nice shot"), result.getData());
    }
}
