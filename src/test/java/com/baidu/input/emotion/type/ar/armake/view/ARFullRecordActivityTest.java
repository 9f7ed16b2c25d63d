package com.baidu.input.emotion.type.ar.armake.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.pub.ImeBaseGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ARFullRecordActivityTest {

    @Test
    public void builtInMaterialFillsTheGridAndTabsEndWithTheManagerEntry() throws Exception {
        ImeBaseGlobal.networkType = 0;
        ARFullRecordActivity page = Robolectric.buildActivity(ARFullRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ARFullRecordActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        ViewGroup panel = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        RecyclerView tabs = (RecyclerView) panel.getChildAt(0);
        int last = tabs.getAdapter().getItemCount() - 1;

        TextView first = tabs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.emotion_cate_txt);
        assertEquals(ARMaterialCategroyList.ARMaterialCategroy.createRecommendCategory().getName(), first.getText().toString());
        TextView builtIn = tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.emotion_cate_txt);
        assertEquals("Faces", builtIn.getText().toString());

        RecyclerView grid = (RecyclerView) panel.getChildAt(1);
        assertEquals(1, grid.getAdapter().getItemCount());
        View item = grid.findViewHolderForAdapterPosition(0).itemView;
        ImageView thumb = item.findViewById(R.id.iv_material_thumb);
        for (int i = 0; i < 200 && !(thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 8); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        assertEquals(8, shown.getWidth());
        assertEquals(0xfff5a623, shown.getPixel(0, 0));

        item.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(page.getString(R.string.aremotion_net_work_error), ShadowToast.getTextOfLatestToast());
        assertTrue(item.findViewById(R.id.iv_bg_lp).getVisibility() != View.VISIBLE);

        tabs.findViewHolderForAdapterPosition(last).itemView.performClick();
        Intent started = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(AREmojiManagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("ar_emoji_manager_type", 0));
    }
}
