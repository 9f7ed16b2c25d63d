package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.input.db.greendao.DbManager;
import com.baidu.input.db.greendao.table.VoiceMemoBeanManager;
import com.baidu.input.emotion.util.AvoidDoubleClickUtil;
import com.baidu.input.pub.Global;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoiceMemoEditActivityTest {

    @Test
    public void anExistingMemoOpensWithItsPhraseAndSentence() {
        long id = new VoiceMemoBeanManager().insertMemo("home", "12 Park Road", 0);

        VoiceMemoEditActivity edit = Robolectric.buildActivity(VoiceMemoEditActivity.class,
                new Intent().putExtra("key_id", id)).setup().get();

        assertEquals("home", ((EditText) edit.findViewById(R.id.input_trigger_phrase_et)).getText().toString());
        assertEquals("12 Park Road", ((EditText) edit.findViewById(R.id.input_sentence_et)).getText().toString());
    }

    @Test
    public void twoMemosSavedFromTheHomeScreenWithNoKeyboardRunningAreListedAndEdited() {
        // a click of an earlier test in this process is not a double click of this one
        ReflectionHelpers.setStaticField(AvoidDoubleClickUtil.class, "lastClickTime", 0L);
        DbManager.getInstance().getDaoSession().getVoiceMemoBeanDao().deleteAll();
        ImeMainActivity home = Robolectric.buildActivity(ImeMainActivity.class).setup().get();
        // The keyboard's destroy (ImeInputObserver.onDestroy) closes the core and drops it.
        Global.imeCore = null;
        home.findViewById(R.id.iv_note).performClick();
        ActivityController<VoiceMemoDisplayActivity> list = Robolectric.buildActivity(
                VoiceMemoDisplayActivity.class, shadowOf(home).getNextStartedActivity()).setup();

        save(list, list.get().findViewById(R.id.create_new_voice_memo_tv), "home", "12 Park Road");
        save(list, list.get().findViewById(R.id.create_new_voice_memo_tv), "mail", "ann@example.com");
        RecyclerView rows = list.get().findViewById(R.id.voice_memo_display_recycler_view);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(2, rows.getChildCount());
        save(list, rows.getChildAt(0), "home", "14 Park Road");

        assertEquals("14 Park Road", ((TextView) rows.getChildAt(0).findViewById(R.id.real_sentence)).getText().toString());
        assertEquals("ann@example.com", new VoiceMemoBeanManager().loadAll().get(1).getRealSentence());
    }

    /** Taps the entry on the list, fills in the editor it opens, taps done and returns to the list. */
    private static void save(ActivityController<VoiceMemoDisplayActivity> list, View entry, String phrase, String sentence) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        entry.performClick();
        VoiceMemoEditActivity edit = Robolectric.buildActivity(VoiceMemoEditActivity.class,
                shadowOf((Activity) list.get()).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.input_trigger_phrase_et)).setText(phrase);
        ((EditText) edit.findViewById(R.id.input_sentence_et)).setText(sentence);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        edit.findViewById(R.id.complete_tv).performClick();
        list.pause().resume();
        View screen = list.get().getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
    }
}
