package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.pub.IntentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImeLazyCorpusActivityTest {

    @Test
    public void aPhraseAddedFromTheCategoryPagesListIsListedAndEditHidesTheAddBar() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        IntentManager.startTarget(app, (byte) 81, null);
        ImeLayoutActivity categories = Robolectric.buildActivity(ImeLayoutActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        tap(categories, R.id.my_lazy_corpus);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ImeLazyCorpusActivity empty = Robolectric.buildActivity(ImeLazyCorpusActivity.class, intent).setup().get();
        tap(empty, R.id.add_bottom);
        ImeLazyCorpusAddActivity add = Robolectric.buildActivity(ImeLazyCorpusAddActivity.class,
                shadowOf(empty).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.sym_collection)).setText("see you at noon");
        add.findViewById(R.id.ok).performClick();

        ImeLazyCorpusActivity page = Robolectric.buildActivity(ImeLazyCorpusActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        ListView phrases = (ListView) page.findViewById(R.id.item_list);
        assertEquals(1, phrases.getCount());
        layOut(page);
        assertEquals("see you at noon", ((TextView) phrases.getChildAt(0).findViewById(R.id.lazy_item)).getText().toString());
        assertTrue(phrases.getChildAt(0).isShown());

        tap(page, R.id.bt_title);
        assertEquals(page.getString(R.string.mini_map_complete),
                ((TextView) page.findViewById(R.id.bt_title)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.add_root).getVisibility());
    }

    /** Lays the page out on a 480x800 screen. */
    private static void layOut(Activity page) {
        View screen = page.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
    }

    /** Taps a control that is seen on the screen and says what it does. */
    private static void tap(Activity page, int id) {
        layOut(page);
        View control = page.findViewById(id);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        assertTrue(control.isShown() && control.getHeight() > 0 && at[1] + control.getHeight() <= 800);
        assertTrue(((TextView) control).getText().length() > 0);
        control.performClick();
    }
}
