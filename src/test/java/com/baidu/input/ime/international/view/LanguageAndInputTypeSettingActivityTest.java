package com.baidu.input.ime.international.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.baidu.input.R;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.layout.widget.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LanguageAndInputTypeSettingActivityTest {

    @Test
    public void installedListShowsTheSelectedInputTypes() {
        LanguageAndInputTypeSettingActivity page = Robolectric.buildActivity(
                LanguageAndInputTypeSettingActivity.class, new Intent().putExtra("key_uid", 48424))
                .setup().get();
        RecyclerView installed = (RecyclerView) page.findViewById(R.id.installed_languages);

        int selected = LanguageManager.getInstance().getLanguageSetting(true).getSelectedTypes().size();

        assertTrue(selected > 0);
        assertEquals(selected, installed.getAdapter().getItemCount());
    }

    /** A tap where the row's check box is drawn. */
    private static CheckBox tapRow(RecyclerView installed, int position) {
        View row = installed.findViewHolderForAdapterPosition(position).itemView;
        CheckBox box = row.findViewById(R.id.input_type_cb);
        int[] rowAt = new int[2];
        int[] boxAt = new int[2];
        row.getLocationInWindow(rowAt);
        box.getLocationInWindow(boxAt);
        float x = boxAt[0] - rowAt[0] + box.getWidth() / 2f;
        float y = boxAt[1] - rowAt[1] + box.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        return box;
    }

    private static List<String> offeredTypes() {
        List<String> names = new ArrayList<>();
        for (InputType type : LanguageManager.getInstance().getLanguageSetting(true).getSelectedTypes()) {
            names.add(type.getName());
        }
        return names;
    }

    private static DragSortListView findEditList(View view) {
        if (view instanceof DragSortListView) {
            return (DragSortListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DragSortListView found = findEditList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aFreshScreenDisablesEnablesAndSortsTheInputTypesTheKeyboardOffers() {
        LanguageManager.getInstance().reset();
        ActivityController<LanguageAndInputTypeSettingActivity> controller = Robolectric.buildActivity(
                LanguageAndInputTypeSettingActivity.class, new Intent().putExtra("key_uid", 48424)).setup();
        LanguageAndInputTypeSettingActivity page = controller.get();
        RecyclerView installed = page.findViewById(R.id.installed_languages);
        // 拼音, 英文, 语音: voice goes off, and the change is stored when the screen pauses
        assertFalse(tapRow(installed, 2).isChecked());
        controller.pause().resume();
        assertEquals(Arrays.asList("拼音", "英文"), offeredTypes());
        // English is one of the last two languages and stays on; voice goes on again
        assertTrue(tapRow(installed, 1).isChecked());
        assertTrue(tapRow(installed, 2).isChecked());

        // In the edit list voice is dragged by its handle above pinyin
        page.findViewById(R.id.editButton).performClick();
        ShadowLooper.idleMainLooper();
        DragSortListView edit = findEditList(page.getWindow().getDecorView());
        View handle = edit.getChildAt(2).findViewById(R.id.sort_button);
        int x = handle.getLeft() + handle.getWidth() / 2;
        int y = edit.getChildAt(2).getTop() + handle.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int to = y; to > 0; to -= 4) {
            edit.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, to, 0));
            ShadowLooper.idleMainLooper();
        }
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 1, 0));
        page.findViewById(R.id.backButton).performClick();
        controller.pause();

        assertEquals(Arrays.asList("语音", "拼音", "英文"), offeredTypes());
    }

    @Test
    public void aDownloadButtonShowingOnOneRowIsNotShownOnTheRowItsHolderIsRecycledFor() {
        LanguageAndInputTypeSettingActivity page = Robolectric.buildActivity(
                LanguageAndInputTypeSettingActivity.class, new Intent().putExtra("key_uid", 48424))
                .setup().get();
        RecyclerView installed = page.findViewById(R.id.installed_languages);
        InstalledInputTypeAdapter.InstalledInputTypeViewHolder row =
                (InstalledInputTypeAdapter.InstalledInputTypeViewHolder) installed.findViewHolderForAdapterPosition(0);
        row.realDownloadButton.setVisibility(View.VISIBLE);
        installed.getAdapter().onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.realDownloadButton.getVisibility());

        List<InputType> types = new ArrayList<>(LanguageManager.getInstance().getLanguageSetting(true).getSelectedTypes());
        UninstalledInputTypeAdapter uninstalled = new UninstalledInputTypeAdapter(types, null);
        UninstalledInputTypeAdapter.UninstalledInputTypeViewHolder other = uninstalled.onCreateViewHolder(installed, 0);
        uninstalled.onBindViewHolder(other, 0);
        other.fakeDownloadButton.setVisibility(View.VISIBLE);
        uninstalled.onBindViewHolder(other, 1);
        assertEquals(View.GONE, other.fakeDownloadButton.getVisibility());
    }
}
