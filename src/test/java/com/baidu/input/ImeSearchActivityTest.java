package com.baidu.input;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
