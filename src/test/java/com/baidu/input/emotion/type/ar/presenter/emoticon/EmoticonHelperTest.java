package com.baidu.input.emotion.type.ar.presenter.emoticon;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmoticonHelperTest {

    @Test
    public void runsTheTasksParkedForTheFirstItems() {
        EmoticonHelper helper = new EmoticonHelper();
        helper.setEnabled(true);
        List<Integer> ran = new ArrayList<>();
        helper.addTask(0, () -> ran.add(0));
        helper.addTask(1, () -> ran.add(1));

        helper.runPendingTasks();

        assertEquals(2, ran.size());
        assertEquals(Integer.valueOf(0), ran.get(0));
        assertEquals(Integer.valueOf(1), ran.get(1));
    }
}
