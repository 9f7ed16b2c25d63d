package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.gif.GifDrawable;
import com.baidu.input.manager.FilesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImeARPreviewActivityTest {

    /** A one-pixel GIF, as the recorder leaves at its gif path. */
    private static final String ONE_PIXEL_GIF = "R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==";

    @Test
    public void recordedGifIsShownInThePreviewWithItsShareAndEditControls() throws Exception {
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
        // its back, edit and share controls are seen on a 480x800 screen; edit slides the text
        // choices and the finish button in
        for (int id : new int[] {R.id.iv_back, R.id.tv_edittext, R.id.tv_sharekeyboard, R.id.tv_share_gallery}) {
            assertOnScreen(page, id);
        }
        page.findViewById(R.id.tv_edittext).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertOnScreen(page, R.id.tv_edit_finish);
        assertOnScreen(page, R.id.rlyt_edit_1);
        assertTrue(((TextView) page.findViewById(R.id.tv_edit_1)).getText().length() > 0);
    }

    private static void assertOnScreen(Activity page, int id) {
        View screen = page.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        View control = page.findViewById(id);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        assertTrue(control.isShown() && control.getHeight() > 0 && at[1] >= 0 && at[1] + control.getHeight() <= 800);
    }
}
