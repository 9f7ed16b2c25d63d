package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;

import com.baidu.input.gif.GifDrawable;
import com.baidu.input.manager.FilesManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImeARPreviewActivityTest {

    /** A one-pixel GIF, as the recorder leaves at its gif path. */
    private static final String ONE_PIXEL_GIF = "R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==";

    @Test
    public void recordedGifIsShownInThePreview() throws Exception {
        String gifPath = FilesManager.getInstance().getCachePath("ar_emotion_animation");
        File gif = new File(gifPath);
        gif.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(Base64.decode(ONE_PIXEL_GIF, Base64.DEFAULT));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeARPreviewActivity.class)
                .putExtra("record_type", 1)
                .putExtra("cache_path", FilesManager.getInstance().getCachePath("ar_emotion_cache"))
                .putExtra("gif_path", gifPath)
                .putExtra("image_width", 228)
                .putExtra("image_height", 304)
                .putExtra("material_id", -1);

        ImeARPreviewActivity page = Robolectric.buildActivity(ImeARPreviewActivity.class, intent).setup().get();
        Drawable shown = ((ImageView) page.findViewById(R.id.iv_preview)).getDrawable();

        assertFalse(page.isFinishing());
        assertTrue(shown instanceof GifDrawable);
        assertEquals(1, shown.getIntrinsicWidth());
    }
}
