package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImeSpShowActivityTest {

    private static String rowName(ImeSpShowActivity page, int position) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerview);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(page), 0);
        adapter.onBindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.sp_name)).getText().toString();
    }

    @Test
    public void shuangpinSchemesPairEachImageWithItsName() {
        ImeSpShowActivity page = Robolectric.buildActivity(ImeSpShowActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        String[] names = page.getResources().getStringArray(R.array.ARRAY_SPDIY_TYPES);

        assertEquals(6, ((RecyclerView) page.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(names[0], rowName(page, 0));
        assertEquals(names[5], rowName(page, 5));
    }

    @Test
    public void secondSetSkipsTheFirstNameAndCloseFinishes() {
        ImeSpShowActivity page = Robolectric.buildActivity(ImeSpShowActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        String[] names = page.getResources().getStringArray(R.array.ARRAY_SP10DIY_TYPES);

        assertEquals(4, ((RecyclerView) page.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(names[1], rowName(page, 0));

        page.findViewById(R.id.close).performClick();
        assertTrue(page.isFinishing());
    }
}
