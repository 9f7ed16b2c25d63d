package com.baidu.input.emotion.type.ar.armake.view.recordbutton;

import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordButtonViewTest {

    @Test
    public void ringWithoutARadiusFitsInsideTheButton() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecordButtonView button = new RecordButtonAdapter().obtainHolder(parent, 0).recordButton;
        int exactly100 = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        button.measure(exactly100, exactly100);
        button.layout(0, 0, 100, 100);

        RectF ring = ReflectionHelpers.getField(button, "ringRect");
        assertTrue(ring.toString(), ring.left >= 0 && ring.top >= 0
                && ring.right <= 100 && ring.bottom <= 100);
    }
}
