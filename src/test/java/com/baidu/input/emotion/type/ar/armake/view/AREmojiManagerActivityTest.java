package com.baidu.input.emotion.type.ar.armake.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.emotion.widget.aranimtabhost.AnimTabHost;
import com.baidu.input.pub.IntentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AREmojiManagerActivityTest {

    @Test
    public void manageButtonTogglesEditModeAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AREmojiManagerActivity.class)
                .putExtra("ar_emoji_manager_type", 1);
        AREmojiManagerActivity page = Robolectric.buildActivity(AREmojiManagerActivity.class, intent).setup().get();
        TextView manage = page.findViewById(R.id.ar_emoji_manager);

        assertEquals(page.getString(R.string.ar_emotion), ((TextView) page.findViewById(R.id.ar_manager_title)).getText().toString());
        assertFalse(page.findViewById(R.id.manager_remove).isShown());
        manage.performClick();
        assertEquals(page.getString(R.string.bt_cancel), manage.getText().toString());
        manage.performClick();
        assertEquals(page.getString(R.string.manage), manage.getText().toString());

        page.findViewById(R.id.activity_back_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theManagerOfEmojisAndMaterialsShowsOneTabForEachPageAndItsSecondTabOpensTheMaterials() {
        IntentManager.startTarget(RuntimeEnvironment.getApplication(), (byte) 94, null);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AREmojiManagerActivity page = Robolectric.buildActivity(AREmojiManagerActivity.class, intent).setup().get();
        AnimTabHost tabs = page.findViewById(R.id.ar_container_tabhost);
        ViewPager pages = find(tabs, ViewPager.class);

        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(pages.getAdapter().getCount(), tabs.getTabCount());
        View materials = find(tabs, page.getResources().getStringArray(R.array.ar_emoji_manager_tab)[1]);
        while (!materials.isClickable()) {
            materials = (View) materials.getParent();
        }
        materials.performClick();
        assertEquals(1, pages.getCurrentItem());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String word) {
        if (view instanceof TextView && word.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
