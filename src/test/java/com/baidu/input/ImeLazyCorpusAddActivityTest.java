package com.baidu.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImeLazyCorpusAddActivityTest {

    @Test
    public void blankEntryKeepsTheDialogOpenAndEntriesStopAt200Chars() {
        ImeLazyCorpusAddActivity page = Robolectric.buildActivity(ImeLazyCorpusAddActivity.class,
                new Intent().putExtra("key_uid", 48424)).setup().get();
        EditText text = (EditText) page.findViewById(R.id.sym_collection);

        text.setText("   ");
        page.findViewById(R.id.ok).performClick();
        assertFalse(page.isFinishing());

        text.setText(new String(new char[250]).replace('\0', 'a'));
        assertEquals(200, text.length());
    }
}
