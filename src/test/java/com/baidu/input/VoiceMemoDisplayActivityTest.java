package com.baidu.input;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.input.db.greendao.table.VoiceMemoBeanManager;
import com.baidu.input.emotion.util.AvoidDoubleClickUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoiceMemoDisplayActivityTest {

    @Test
    public void storedMemosAreListedAndEditHidesTheCreateButton() {
        // a click of an earlier test in this process is not a double click of this one
        ReflectionHelpers.setStaticField(AvoidDoubleClickUtil.class, "lastClickTime", 0L);
        VoiceMemoBeanManager memos = new VoiceMemoBeanManager();
        memos.insertMemo("home", "12 Park Road", 0);
        VoiceMemoDisplayActivity page = Robolectric.buildActivity(VoiceMemoDisplayActivity.class).setup().get();

        RecyclerView rows = (RecyclerView) page.findViewById(R.id.voice_memo_display_recycler_view);
        assertEquals(memos.loadAll().size(), rows.getAdapter().getItemCount());
        assertEquals(View.GONE, page.findViewById(R.id.empty_ll).getVisibility());

        TextView edit = (TextView) page.findViewById(R.id.edit_or_complete_tv);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        edit.performClick();
        assertEquals(page.getString(R.string.voice_memo_display_complete), edit.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.create_new_voice_memo_tv).getVisibility());
    }
}
