package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.input.layout.widget.onbottomload.OnBottomLoadGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImeOpcateSkinActivityTest {

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts the view and its descendants show, in drawing order. */
    static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void categoryPageRequestsItsUrlAndShowsTheSkinsItLists() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"domain\":\"http://127.0.0.1/\",\"imgpre\":\"t/\",\"list\":["
                + "{\"token\":\"sakura\",\"name\":\"Sakura\",\"down\":\"5\",\"size\":\"12K\",\"is_skin\":0},"
                + "{\"token\":\"ocean\",\"name\":\"Ocean\",\"down\":\"7\",\"size\":\"20K\",\"is_skin\":1}]}"));
        server.start();
        try {
            ImeOpcateSkinActivity page = Robolectric.buildActivity(ImeOpcateSkinActivity.class, new Intent()
                    .putExtra("url", server.url("/cate").toString()).putExtra("name", "Cute")
                    .putExtra("key", 48424)).setup().get();

            assertEquals("/cate?sf=0&num=12&dsf=0", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            OnBottomLoadGridView grid = (OnBottomLoadGridView) find(page.getWindow().getDecorView(),
                    OnBottomLoadGridView.class);
            for (int i = 0; i < 50 && grid.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            List<String> shown = new ArrayList<>();
            texts(page.getWindow().getDecorView(), shown);

            assertEquals(View.VISIBLE, grid.getVisibility());
            assertTrue(shown.toString(), shown.contains("Cute"));
            assertTrue(shown.toString(), shown.contains("Sakura") && shown.contains("Ocean"));
        } finally {
            server.shutdown();
        }
    }
}
