package com.baidu.input.ime.reconstruction;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewDragHelperTest {

    @Test
    public void eachStateChangeAndTheResetToZeroReachTheCallback() {
        final List<Integer> states = new ArrayList<>();
        DragStateResetRunnable reset = new DragStateResetRunnable();
        reset.viewDragHelper = new ViewDragHelper(new ViewDragHelper.Callback() {
            @Override
            public void onDragStateChanged(int state) {
                states.add(state);
            }
        });
        reset.viewDragHelper.setDragState(1);
        reset.viewDragHelper.setDragState(1);
        reset.run();
        assertEquals(Arrays.asList(1, 0), states);
    }
}
