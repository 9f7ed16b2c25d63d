package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImeSpEditActivityTest {

    @Before
    public void filesOfThisRun() {
        ReflectionHelpers.setStaticField(FilesManager.class, "instance", null);
    }

    private static ImeSpEditActivity open() {
        return Robolectric.buildActivity(ImeSpEditActivity.class,
                new Intent().putExtra("key", (byte) 6)).setup().get();
    }

    private static EditText editor(ImeSpEditActivity page) {
        return (EditText) ((android.view.ViewGroup) ((android.view.ViewGroup) page
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void savedSchemeIsWhatTheNextEditorOpens() {
        ImeSpEditActivity page = open();
        editor(page).setText("zh=v\nsh=u");
        View save = page.findViewById(Menu.NONE);
        save.performClick();

        assertTrue(page.isFinishing());
        assertTrue(Global.spMapDirty);
        assertEquals("zh=v\nsh=u", editor(open()).getText().toString());
    }

    @Test
    public void aSavedCharacterOutsideGb2312OpensUnchanged() {
        ImeSpEditActivity page = open();
        // 镕 is in GBK but not in GB2312.
        editor(page).setText("zh=镕");
        page.findViewById(Menu.NONE).performClick();

        assertEquals("zh=镕", editor(open()).getText().toString());
    }
}
