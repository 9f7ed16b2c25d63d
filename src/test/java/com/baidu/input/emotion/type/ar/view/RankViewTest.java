package com.baidu.input.emotion.type.ar.view;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;

import com.baidu.input.emotion.type.ar.activity.AREmotionHomeActivity;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.type.ar.model.ArDefaultBaseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RankViewTest {

    @Test
    public void closingTheRankListLeavesTheBackKeyToOthers() {
        AREmotionHomeActivity page = Robolectric.buildActivity(AREmotionHomeActivity.class).setup().get();
        RankView rank = new RankView(page).bindData(new ArDefaultBaseBean());

        // The rank list is opened and closed with its close button, twice.
        for (int i = 0; i < 2; i++) {
            rank.performClick();
            ((View) ReflectionHelpers.getField(rank, "closeButton")).performClick();
        }

        // No closed list is left to take the back key.
        assertEquals(-1, LifeManager.getInstance().dispatchKeyDown(KeyEvent.KEYCODE_BACK, null));
    }
}
