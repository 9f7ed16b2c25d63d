package com.baidu.input.emotion.type.ar.armake.turboimageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TurboRecordViewTest {

    @Test
    public void placesAPictureAtTheBottomAndRecordsIt() {
        Context context = RuntimeEnvironment.getApplication();
        TurboRecordView view = new TurboRecordView(context);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        Bitmap red = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ImageObject picture = new ImageObject(red, context.getResources());

        view.addImageObject(context, picture, Gravity.BOTTOM);
        PositionAndScale placement = new PositionAndScale();
        view.getPositionAndScale(picture, placement);
        List<Bitmap> recorded = new ArrayList<>();
        view.record(recorded::add);

        assertEquals(100f, placement.getXOff(), 0.01f);
        assertTrue(placement.getYOff() > 50f);
        Bitmap frame = recorded.get(0);
        assertEquals(200, frame.getWidth());
        assertEquals(Color.RED, frame.getPixel((int) placement.getXOff(), (int) placement.getYOff()));
        assertEquals(Color.TRANSPARENT, frame.getPixel(100, 10));
    }

    @Test
    public void placesAPictureFarWiderThanTheViewInTheMiddleAtTheSmallestScale() {
        Context context = RuntimeEnvironment.getApplication();
        TurboRecordView view = new TurboRecordView(context);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        ImageObject photo = new ImageObject(Bitmap.createBitmap(1000, 50, Bitmap.Config.ARGB_8888),
                context.getResources());

        view.addImageObject(context, photo, Gravity.TOP);
        PositionAndScale placement = new PositionAndScale();
        view.getPositionAndScale(photo, placement);

        assertEquals(100f, placement.getXOff(), 0.01f);
        assertEquals(0.2f, placement.getScale(), 0.001f);
    }
}
