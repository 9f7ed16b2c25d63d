package com.baidu.input.layout.widget;

import static org.junit.Assert.assertSame;

import android.app.Application;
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
}
