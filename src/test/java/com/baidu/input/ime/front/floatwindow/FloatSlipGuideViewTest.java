package com.baidu.input.ime.front.floatwindow;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.input.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatSlipGuideViewTest {

    @Test
    public void eachDirectionShowsItsOwnHint() {
        Context context = RuntimeEnvironment.getApplication();
        for (boolean leftToRight : new boolean[] {true, false}) {
            FloatSlipGuideView view = new FloatSlipGuideView(context);
            view.updateLayout(leftToRight, 0, 40, 200, 0, 0, false);
            List<String> texts = new ArrayList<>();
            view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    texts.add(text);
                }
            });
            assertTrue(texts.contains(context.getString(leftToRight
                    ? R.string.float_hint_left_to_right : R.string.float_hint_right_to_left)));
        }
    }
}
