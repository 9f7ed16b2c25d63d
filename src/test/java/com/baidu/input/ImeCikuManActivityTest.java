package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;

import com.baidu.input.pub.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImeCikuManActivityTest {

    @Before
    public void freshCore() {
        // The core is kept across test classes, with the words other tests chose.
        Global.imeCore = null;
    }

    @Test
    public void listsTheUsersOwnWordsFromTheCore() {
        Global.initGlobal(RuntimeEnvironment.getApplication());
        Global.imeCore.PlAdjustCnWordbyUni("晚安", "wan'an", 0);

        ImeCikuManActivity page = Robolectric.buildActivity(ImeCikuManActivity.class,
                new Intent().putExtra("key", 1)).setup().get();
        ShadowLooper.idleMainLooper();

        ListAdapter words = page.getListView().getAdapter();
        assertEquals(1, words.getCount());
        assertEquals("晚安", words.getItem(0));
    }

    @Test
    public void aTappedWordOfTheUsersOwnIsDeletedOnYes() {
        Global.initGlobal(RuntimeEnvironment.getApplication());
        Global.imeCore.PlAdjustCnWordbyUni("晚安", "wan'an", 0);
        Global.imeCore.PlAdjustCnWordbyUni("早安", "zao'an", 0);
        ImeCikuManActivity page = Robolectric.buildActivity(ImeCikuManActivity.class,
                new Intent().putExtra("key", 1)).setup().get();
        ShadowLooper.idleMainLooper();

        page.getListView().performItemClick(null, 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getResources().getStringArray(R.array.cikures)[38],
                shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ListAdapter words = page.getListView().getAdapter();
        assertEquals(1, words.getCount());
        assertEquals("早安", words.getItem(0));
    }

    @Test
    public void anEnglishWordWithAnAccentIsDeletedOnYes() {
        Global.initGlobal(RuntimeEnvironment.getApplication());
        Global.imeCore.PlAdjustEnWord("café", 0);
        Global.imeCore.PlAdjustEnWord("hello", 0);
        ImeCikuManActivity page = Robolectric.buildActivity(ImeCikuManActivity.class,
                new Intent().putExtra("key", 20)).setup().get();
        ShadowLooper.idleMainLooper();

        page.getListView().performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ListAdapter words = page.getListView().getAdapter();
        assertEquals(1, words.getCount());
        assertEquals("hello", words.getItem(0));
    }
}
