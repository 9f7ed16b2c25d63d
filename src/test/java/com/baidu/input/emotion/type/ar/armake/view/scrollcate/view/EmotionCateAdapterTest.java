package com.baidu.input.emotion.type.ar.armake.view.scrollcate.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmotionCateAdapterTest {

    @Test
    public void iconTabIsAsWideAsItsIconOnFirstBind() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView strip = new RecyclerView(context);
        strip.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        EmotionCateAdapter adapter = new EmotionCateAdapter(context);
        BitmapDrawable icon = new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888));
        adapter.setItems(Collections.singletonList(icon));

        EmotionCateAdapter.EmotionCateVH holder = adapter.createCateViewHolder(strip, 0);
        adapter.bindCateViewHolder(holder, 0);

        assertEquals(icon.getIntrinsicWidth(), holder.chosenLine.getLayoutParams().width);
    }
}
