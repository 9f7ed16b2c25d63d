package com.baidu.input.ime.international.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.baidu.input.R;
import com.baidu.input.ime.international.model.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
