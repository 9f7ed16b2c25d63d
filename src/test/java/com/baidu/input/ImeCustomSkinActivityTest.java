package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.aiboard.ImeService;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.ThemeLoader;
import com.baidu.input.manager.FilesManager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImeCustomSkinActivityTest {

    @Test
    public void aCroppedPhotoBrightenedToFullIsSavedWithTheChosenKeyShapeAsTheThemeTheKeyboardLoads() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildService(ImeService.class).create();
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(FilesManager.getInstance().getFilePath("cropImg"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 0, out);
        }

        ImeCustomSkinActivity page = Robolectric.buildActivity(ImeCustomSkinActivity.class,
                new Intent().putExtra("key", 48424).putExtra("custom_skin_type", 0)).setup().get();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        show(page);
        assertEquals(24, KeymapLoader.getIconHeight());

        View brightness = page.findViewById(R.id.bgBrightBar);
        brightness.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, brightness.getWidth(), 0, 0));
        show(page);
        AdapterView<?> shapes = page.findViewById(R.id.keyShapeList);
        shapes.performItemClick(shapes.getChildAt(0), 0, 0);
        page.findViewById(R.id.custom_skin_banner_finish).performClick();
        for (int i = 0; i < 100 && !page.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(page.isFinishing());
        ThemeLoader keyboardTheme = new ThemeLoader();
        keyboardTheme.load(2);
        assertEquals("keyshape_1.png", keyboardTheme.ninePatchFileName);
        assertNotNull(keyboardTheme.ninePatch);
        assertEquals(Color.WHITE, keyboardTheme.backBitmap.getPixel(100, 50));
    }

    @Test
    public void tappingRestoreTwiceLeavesNoLoadingDialogOverThePage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildService(ImeService.class).create();
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(FilesManager.getInstance().getFilePath("cropImg"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 0, out);
        }
        ImeCustomSkinActivity page = Robolectric.buildActivity(ImeCustomSkinActivity.class,
                new Intent().putExtra("key", 48424).putExtra("custom_skin_type", 0)).setup().get();

        View restore = page.findViewById(R.id.restore_btn);
        restore.performClick();
        restore.performClick();
        for (int i = 0; i < 100 && anyDialogShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertFalse(anyDialogShowing());
    }

    private static boolean anyDialogShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static void show(ImeCustomSkinActivity page) {
        View screen = page.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
