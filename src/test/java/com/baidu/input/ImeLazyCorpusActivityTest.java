package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
    public void anAddedPhraseIsListedAndEditHidesTheAddBar() {
        ImeLazyCorpusAddActivity add = Robolectric.buildActivity(ImeLazyCorpusAddActivity.class,
                new Intent().putExtra("key_uid", 48424)).setup().get();
        ((EditText) add.findViewById(R.id.sym_collection)).setText("see you at noon");
        add.findViewById(R.id.ok).performClick();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        IntentManager.startTarget(app, (byte) 80, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ImeLazyCorpusActivity page = Robolectric.buildActivity(ImeLazyCorpusActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        ListView phrases = (ListView) page.findViewById(R.id.item_list);
        assertEquals(1, phrases.getCount());
        assertEquals("see you at noon",
                ((TextView) phrases.getAdapter().getView(0, null, phrases).findViewById(R.id.lazy_item)).getText().toString());

        page.findViewById(R.id.bt_title).performClick();
        assertEquals(page.getString(R.string.mini_map_complete),
                ((TextView) page.findViewById(R.id.bt_title)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.add_root).getVisibility());
    }
}
