package com.baidu.input.ime;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.baidu.aiboard.ImeService;
import com.baidu.input.ime.params.ListParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubListTest {

    @Test
    public void anEmptyListOfLayoutTypeTwoLeavesTheCanvasClipAsItWas() {
        Robolectric.buildService(ImeService.class).create();
        SubList list = new SubList();
        ListParam param = new ListParam();
        param.layoutType = 2;
        ReflectionHelpers.setField(list, "listParam", param);
        ReflectionHelpers.setField(list, "clipRect", new Rect(0, 0, 40, 20));
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));

        list.drawList(canvas, 0, null);

        assertEquals(1, canvas.getSaveCount());
        assertEquals(new Rect(0, 0, 100, 100), canvas.getClipBounds());
    }
}
