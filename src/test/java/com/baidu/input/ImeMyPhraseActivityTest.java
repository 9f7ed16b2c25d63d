package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PhraseGPInfo;
import com.baidu.input.pub.PhraseInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImeMyPhraseActivityTest {

    @Before
    public void freshCoreAndFiles() {
        // The core and the files' places are kept across test classes.
        Global.imeCore = null;
        ReflectionHelpers.setStaticField(FilesManager.class, "instance", null);
        Global.initGlobal(RuntimeEnvironment.getApplication());
    }

    @Test
    public void groupListShowsTheCoresPhraseGroups() {
        PhraseGPInfo group = new PhraseGPInfo();
        group.word = "Work";
        Global.imeCore.editPhraseGroup(group, (byte) 3);

        ImeMyPhraseActivity page = open();

        assertFalse(page.isFinishing());
        assertEquals(1, page.groupInfos.size());
        assertEquals("Work", page.groupInfos.get(0).word);
        assertEquals(ImeMyPhraseActivity.strings[20] + page.groupInfos.get(0).phrase_cnt,
                page.groupInfos.get(0).summary);
    }

    @Test
    public void aGroupAndTwoPhrasesAreAddedOneEditedAndOneDeleted() {
        ImeMyPhraseActivity page = open();
        shadowOf(page).clickMenuItem(11);
        answer("Work");
        ViewGroup rows = (ViewGroup) ((ViewGroup) content(page)).getChildAt(0);
        rows.getChildAt(0).performClick();
        shadowOf(page).clickMenuItem(21);
        answer("hi", "Hello there", "1");
        shadowOf(page).clickMenuItem(21);
        answer("bye", "Goodbye", "2");

        ListView phrases = (ListView) content(page);
        phrases.performItemClick(null, 0, 0);
        answer("hey", "Hey you", "1");
        phrases.getOnItemLongClickListener().onItemLongClick(phrases, null, 1, 1);
        answer();

        assertEquals(1, phrases.getCount());
        assertEquals("hey=Hey you", phrases.getItemAtPosition(0));
        page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(ImeMyPhraseActivity.strings[20] + 1, page.groupInfos.get(0).summary);
    }

    @Test
    public void aPhraseWithABadCodeWordOrPositionIsRefusedWithItsMessage() {
        PhraseGPInfo group = new PhraseGPInfo();
        group.word = "Work";
        Global.imeCore.editPhraseGroup(group, (byte) 3);
        ImeMyPhraseActivity page = open();
        page.initPhraseList(group.group_id);
        String[][] refused = {{"a-b", "Hi", "0"}, {"ab", " ", "0"}, {"ab", "Hi", "x"},
                {"abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdefghijkl", "Hi", "0"}};
        int[] messages = {16, 17, 31, 18};

        for (int i = 0; i < refused.length; i++) {
            shadowOf(page).clickMenuItem(21);
            answer(refused[i]);
            assertEquals(ImeMyPhraseActivity.strings[messages[i]],
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        assertEquals(0, Global.imeCore.getPhraseCount(group.group_id));
    }

    @Test
    public void exportedPhrasesComeBackOnImportOnceEach() {
        PhraseGPInfo group = new PhraseGPInfo();
        group.word = "Work";
        Global.imeCore.editPhraseGroup(group, (byte) 3);
        addPhrase(group.group_id, "hi", "Hello there");
        addPhrase(group.group_id, "bye", "Good, bye = later");
        updateData(11);

        Global.imeCore.editPhraseGroup(group, (byte) 2);
        assertEquals(0, Global.imeCore.getPhraseGpCount());
        updateData(8);
        updateData(8);

        ImeMyPhraseActivity page = open();
        assertEquals(1, page.groupInfos.size());
        assertEquals("Work", page.groupInfos.get(0).word);
        page.initPhraseList(page.groupInfos.get(0).group_id);
        ListView phrases = (ListView) content(page);
        assertEquals(2, phrases.getCount());
        assertEquals("hi=Hello there", phrases.getItemAtPosition(0));
        assertEquals("bye=Good, bye = later", phrases.getItemAtPosition(1));
    }

    @Test
    public void aPageOpenedAgainBeforeTheOldOneIsDestroyedStillAddsGroups() {
        ActivityController<ImeMyPhraseActivity> old = Robolectric.buildActivity(ImeMyPhraseActivity.class,
                new Intent().putExtra("key", 48424)).setup();
        ImeMyPhraseActivity page = open();
        old.pause().stop().destroy();

        shadowOf(page).clickMenuItem(11);
        answer("Work");

        assertEquals(1, page.groupInfos.size());
        assertEquals("Work", page.groupInfos.get(0).word);
    }

    private static ImeMyPhraseActivity open() {
        return Robolectric.buildActivity(ImeMyPhraseActivity.class,
                new Intent().putExtra("key", 48424)).setup().get();
    }

    private static View content(ImeMyPhraseActivity page) {
        return ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void addPhrase(int groupId, String code, String word) {
        PhraseInfo phrase = new PhraseInfo();
        phrase.group_id = groupId;
        phrase.code = code;
        phrase.word = word;
        assertEquals(0, Global.imeCore.editPhrase(phrase, (byte) 3));
    }

    // Export (type 11) or import (type 8) of the phrases (restype 5), as the settings start them.
    private static void updateData(int type) {
        Robolectric.buildActivity(ImeUpdateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ImeUpdateActivity.class).putExtra("type", (byte) type).putExtra("restype", (byte) 5)).setup();
    }

    // Fills the latest dialog's fields in order and confirms it.
    private static void answer(String... values) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), fields);
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }
}
