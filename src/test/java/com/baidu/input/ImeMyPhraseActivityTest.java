package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.baidu.input.pub.Global;
import com.baidu.input.pub.PhraseGPInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImeMyPhraseActivityTest {

    @Test
    public void groupListShowsTheCoresPhraseGroups() {
        Global.initGlobal(RuntimeEnvironment.getApplication());
        PhraseGPInfo group = new PhraseGPInfo();
        group.group_id = 7;
        group.word = "Work";
        Global.imeCore.editPhraseGroup(group, (byte) 1);

        ImeMyPhraseActivity page = Robolectric.buildActivity(ImeMyPhraseActivity.class,
                new Intent().putExtra("key", 48424)).setup().get();

        assertFalse(page.isFinishing());
        assertEquals(1, page.groupInfos.size());
        assertEquals("Work", page.groupInfos.get(0).word);
        assertEquals(ImeMyPhraseActivity.strings[20] + page.groupInfos.get(0).phrase_cnt,
                page.groupInfos.get(0).summary);
    }
}
