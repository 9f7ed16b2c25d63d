package com.baidu.input.emotion.type.ar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.baidu.aiboard.ImeService;
import com.baidu.input.R;
import com.baidu.input.manager.FilesManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmotionARPreviewActivityTest {

    @Test
    public void capturedPictureIsPreviewedWithoutTheVideo() throws Exception {
        Robolectric.buildService(ImeService.class).create();
        File png = new File(FilesManager.getInstance().getCachePath("ar_emotion_png") + 1);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(36, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmotionARPreviewActivity.class)
                .putExtra("record_type", 257)
                .putExtra("png_path", png.getAbsolutePath())
                .putExtra("final_image_width", 360)
                .putExtra("final_image_height", 480)
                .putExtra("image_width", 360)
                .putExtra("image_height", 480)
                .putExtra("material_id", -1)
                .putExtra("jump_login_type", 2);

        EmotionARPreviewActivity page = Robolectric.buildActivity(EmotionARPreviewActivity.class, intent).setup().get();

        assertFalse(page.isFinishing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_preview).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.video_view).getVisibility());
        assertEquals(36, ((ImageView) page.findViewById(R.id.iv_preview)).getDrawable().getIntrinsicWidth());
        // its back, edit and send controls are seen on a 480x800 screen
        View screen = page.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        for (int id : new int[] {R.id.iv_back, R.id.tv_edittext, R.id.send_face_iv}) {
            View control = page.findViewById(id);
            int[] at = new int[2];
            control.getLocationInWindow(at);
            assertTrue(control.isShown() && control.getHeight() > 0 && at[1] + control.getHeight() <= 800);
        }
    }
}
