package com.baidu.input.emotion.type.ar.armake.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlingerViewTest {

    @Test
    public void pinFollowsAFractionalDrag() {
        FlingerView pin = new FlingerView(RuntimeEnvironment.getApplication(), 100f, 60f);

        pin.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10.6f, 10f, 0));
        pin.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 11.2f, 10f, 0));
        pin.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 11.8f, 10f, 0));

        assertEquals(101.2f, pin.getPointX(), 0.01f);
        assertEquals(60f, pin.getPointY(), 0.01f);
    }
}
