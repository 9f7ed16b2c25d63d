package com.baidu.input.common.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import org.robolectric.RuntimeEnvironment;
import com.baidu.input.common.utils.Scheme;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void loadsAFileIntoTheViewAndReportsAMissingOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "square.png");
        Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(context);
        List<String> events = new ArrayList<>();
        ImageLoadListener listener = new ImageLoadListener() {
            @Override
            public void onLoadSuccess(Drawable drawable) {
                events.add("ok");
            }

            @Override
            public void onLoadFailed(Drawable drawable) {
                events.add("failed");
            }
        };
        ImageOption option = new ImageOption.Builder().scaleType(ImageView.ScaleType.FIT_XY).build();
        ImageLoader.with(context).load(Scheme.FILE.wrap(file.getPath())).options(option).listener(listener).into(view);
        ImageLoader.with(context).load(Scheme.FILE.wrap(file.getPath() + ".missing")).listener(listener)
                .into(new ImageView(context));
        for (int i = 0; i < 200 && events.size() < 2; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(events.contains("ok"));
        assertTrue(events.contains("failed"));
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        assertEquals(7, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(ImageView.ScaleType.FIT_XY, view.getScaleType());
    }
}
