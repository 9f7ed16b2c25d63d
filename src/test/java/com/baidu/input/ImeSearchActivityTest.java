package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.baidu.input.search.db.HistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ImeSearchActivityTest {

    @Test
    public void clearButtonEmptiesTheSearchBox() {
        ImeSearchActivity page = Robolectric.buildActivity(ImeSearchActivity.class).setup().get();
        EditText box = (EditText) page.findViewById(R.id.search_edittext);
        box.setText("abc");

        page.findViewById(R.id.iv_clear).performClick();

        assertEquals("", box.getText().toString());
    }

    @Test
    public void aKeywordFromTheKeyboardShowsItsResultPage() {
        // The history keeps the observers of earlier tests' pages.
        ReflectionHelpers.setStaticField(HistoryManager.class, "sInstance", null);
        Intent intent = new Intent().putExtra("browse_keyword", "weather").putExtra("browse_category", 0);
        ImeSearchActivity page = Robolectric.buildActivity(ImeSearchActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        WebView results = webView(page.findViewById(R.id.content_container));
        assertTrue(results.isShown());
        assertTrue(shadowOf(results).getLastLoadedUrl().endsWith("&word=weather"));
        // the page's menu (open, copy link, send) waits under its tool button
        assertNull(page.findViewById(R.id.tv_copy_url));
        // the result page's back button is on a 480x800 screen beside the page it leaves room for
        View screen = page.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        View back = page.findViewById(R.id.content_container).findViewById(R.id.flyt_back);
        int[] at = new int[2];
        back.getLocationInWindow(at);
        assertTrue(back.isShown() && back.getHeight() > 0 && at[1] + back.getHeight() <= 800);
    }

    @Test
    public void anAddressOpensInTheFullScreenPageOnceTheWindowHasFocus() {
        ReflectionHelpers.setStaticField(HistoryManager.class, "sInstance", null);
        Intent intent = new Intent().putExtra("browse_url", "https://example.com/page").putExtra("browse_category", 1);
        ActivityController<ImeSearchActivity> page = Robolectric.buildActivity(ImeSearchActivity.class, intent).setup();
        page.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();

        WebView results = webView(page.get().findViewById(R.id.content_container));
        assertTrue(results.isShown());
        assertEquals("https://example.com/page", shadowOf(results).getLastLoadedUrl());
    }

    @Test
    public void theSearchHistoryKeepsWorkingAfterTheAppIsDowngraded() {
        Context app = RuntimeEnvironment.getApplication();
        // a newer version of the app left its history database behind
        SQLiteDatabase newer = app.openOrCreateDatabase("history.db", Context.MODE_PRIVATE, null);
        newer.setVersion(8);
        newer.close();
        ReflectionHelpers.setStaticField(HistoryManager.class, "sInstance", null);
        HistoryManager history = HistoryManager.getInstance(app);

        history.recordUpload("weather", 0);

        assertEquals(Collections.singletonList("weather"), history.getHistory(10, 0));
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
