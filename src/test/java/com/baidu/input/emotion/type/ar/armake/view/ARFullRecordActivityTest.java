package com.baidu.input.emotion.type.ar.armake.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ARFullRecordActivityTest {

    @Test
    public void categoryTabsEndWithTheManagerEntry() {
        ARFullRecordActivity page = Robolectric.buildActivity(ARFullRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ARFullRecordActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        ViewGroup panel = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        RecyclerView tabs = (RecyclerView) panel.getChildAt(0);
        int last = tabs.getAdapter().getItemCount() - 1;

        TextView first = tabs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.emotion_cate_txt);
        assertEquals(ARMaterialCategroyList.ARMaterialCategroy.createRecommendCategory().getName(), first.getText().toString());

        tabs.findViewHolderForAdapterPosition(last).itemView.performClick();
        Intent started = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(AREmojiManagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("ar_emoji_manager_type", 0));
    }
}
