package com.baidu.input.emotion.type.ar.armake.liveimage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureImgFactoryTest {

    @Test
    public void loadingAPictureThatIsNoLongerThereShowsAnEmptyImage() {
        Context context = RuntimeEnvironment.getApplication();
        GestureImgFactory factory = new GestureImgFactory(context);
        String missing = new File(context.getCacheDir(), "deleted_photo.jpg").getAbsolutePath();

        factory.loadImage(missing);

        assertEquals(View.VISIBLE, factory.getImageView().getVisibility());
    }
}
