package com.baidu.input.layout.widget;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.MotionEvent;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DraggableListViewTest {

    @Test
    public void inflatingFromALayoutKeepsTheContext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        View view = LayoutInflater.from(app).createView(DraggableListView.class.getName(), null,
                Robolectric.buildAttributeSet().build());

        assertSame(app, view.getContext());
    }

    @Test
    public void tapAndLoadStateOnAListWithoutHeaderOrFooterDoNotCrash() {
        DraggableListView list = new DraggableListView(RuntimeEnvironment.getApplication());

        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        list.setLoadState(true);
        list.setLoadState(false);
    }
}
