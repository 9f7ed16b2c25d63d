package com.baidu.input;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.EditText;

import com.baidu.aiboard.ImeService;
import com.baidu.aiboard.TextFieldHost;
import com.baidu.input.ime.SubList;
import com.baidu.input.ime.editor.CustomSubList;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.manager.FilesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImeListEditorActivityTest {

    @Test
    public void opensOnlyWithTheKeyAndClosesOnRotation() {
        assertTrue(Robolectric.buildActivity(ImeListEditorActivity.class, new Intent())
                .setup().get().isFinishing());

        ActivityController<ImeListEditorActivity> controller = Robolectric.buildActivity(
                ImeListEditorActivity.class, new Intent().putExtra("key", 48424)).setup();
        assertFalse(controller.get().isFinishing());

        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.get().onConfigurationChanged(turned);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void itemsEditedInTheListAreWhatTheKeyboardsSubListLoads() {
        // The saved lists and the files' places are kept across test classes.
        ReflectionHelpers.setStaticField(CustomSubList.class, "loaded", false);
        ReflectionHelpers.setStaticField(FilesManager.class, "instance", null);
        Intent fromKeyboard = new Intent().putExtra("key", 48424).putExtra("langtype", 16)
                .putExtra("label", new String[] {"www.", ".com"});
        ImeListEditorActivity page = Robolectric.buildActivity(ImeListEditorActivity.class, fromKeyboard)
                .setup().get();
        EditText items = page.findViewById(R.id.editor);
        assertEquals("www.\n.com", items.getText().toString());

        items.getText().delete(0, "www.\n".length());
        items.setSelection(items.length());
        page.findViewById(R.id.enter).performClick();
        items.append(".cn");
        page.findViewById(R.id.ok).performClick();

        assertTrue(page.isFinishing());
        assertArrayEquals(new String[] {".com", ".cn"}, CustomSubList.loadEntries((byte) 16));
    }

    @Test
    public void aListOfMoreThan32KBytesStillLetsAnotherListBeSaved() {
        ReflectionHelpers.setStaticField(CustomSubList.class, "loaded", false);
        ReflectionHelpers.setStaticField(FilesManager.class, "instance", null);
        CustomSubList.loadEntries((byte) 16);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < 2500; i++) {
            items.append("www.example.com\n");
        }
        CustomSubList.saveEntry((byte) 16, items.toString());

        CustomSubList.saveEntry((byte) 32, ".cn");

        assertArrayEquals(new String[] {".cn"}, CustomSubList.loadEntries((byte) 32));
        assertEquals(2500, CustomSubList.loadEntries((byte) 16).length);
    }

    @Test
    public void theSubListsEditKeyOpensTheEditorOnTheKeyboardsItems() {
        ImeService ime = new TextFieldHost().startInput(Robolectric.buildService(ImeService.class).create().get());
        TextFieldHost.giveWindowToken(ime);
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        // A keymap with a sub list and its extra keys (none ships yet).
        ime.softKeyboardView.keymap.subKeys = new KeyParam[1];
        ime.softKeyboardView.keymap.subListNames = new String[] {"www.", ".com"};
        ime.inputEventHandler.setSubList(new SubList());

        ime.inputEventHandler.handleKey(106);

        Intent editor = shadowOf(ime).getNextStartedActivity();
        assertEquals(ImeListEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(48424, editor.getIntExtra("key", 0));
        assertArrayEquals(new String[] {"www.", ".com"}, editor.getStringArrayExtra("label"));
    }
}
