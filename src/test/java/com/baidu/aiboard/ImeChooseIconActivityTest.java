package com.baidu.aiboard;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImeChooseIconActivityTest {

    @Test
    public void pageWithNoChoicesCloses() {
        ImeChooseIconActivity activity = Robolectric.buildActivity(ImeChooseIconActivity.class).setup().get();

        assertTrue(activity.isFinishing());
    }
}
