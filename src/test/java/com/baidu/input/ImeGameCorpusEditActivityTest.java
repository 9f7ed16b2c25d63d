package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.gamekeyboard.beans.GameCorpusBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImeGameCorpusEditActivityTest {

    @Test
    public void finishReturnsTheEditedPhrases() {
        GameCorpusBean bean = new GameCorpusBean();
        bean.setPkgName("com.example.game");
        bean.setData(new ArrayList<>(Arrays.asList("gg", "nice shot")));
        ImeGameCorpusEditActivity page = Robolectric.buildActivity(ImeGameCorpusEditActivity.class,
                new Intent().putExtra("game_corpus_info", bean)).setup().get();
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.rlv_corpus_list)).getAdapter().getItemCount());

        page.findViewById(R.id.bt_title).performClick();

        ShadowActivity shadow = Shadows.shadowOf(page);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        GameCorpusBean result = (GameCorpusBean) shadow.getResultIntent().getSerializableExtra("game_corpus_info");
        assertEquals(Arrays.asList("gg", "nice shot"), result.getData());
    }

    @Test
    public void phrasesShownInTheirRowsAreSortedByTheirHandleAndDeleted() {
        GameCorpusBean bean = new GameCorpusBean();
        bean.setPkgName("com.example.game");
        bean.setData(new ArrayList<>(Arrays.asList("gg", "nice shot", "wp")));
        ImeGameCorpusEditActivity page = Robolectric.buildActivity(ImeGameCorpusEditActivity.class,
                new Intent().putExtra("game_corpus_info", bean)).setup().get();
        RecyclerView list = page.findViewById(R.id.rlv_corpus_list);
        assertEquals(3, list.getChildCount());

        // "wp" is dragged by its handle above "gg"
        View last = list.getChildAt(2);
        View handle = last.findViewById(R.id.iv_sort_button);
        View phrase = last.findViewById(R.id.tv_item);
        assertTrue(handle.getTop() < phrase.getBottom() && phrase.getTop() < handle.getBottom());
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = last.getTop() + handle.getTop() + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (float to = y; to > -last.getHeight(); to -= 4) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, to, 0));
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 0, 0));
        ShadowLooper.idleMainLooper();
        // "nice shot", now last, is deleted through its confirmation (confirm is the negative slot)
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_delete_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.bt_title).performClick();

        GameCorpusBean result = (GameCorpusBean) Shadows.shadowOf(page).getResultIntent()
                .getSerializableExtra("game_corpus_info");
        assertEquals(Arrays.asList("wp", "gg"), result.getData());
    }
}
