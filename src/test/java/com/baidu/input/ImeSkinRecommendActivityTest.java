package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.baidu.aiboard.ImeService;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.theme.ThemeArranger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImeSkinRecommendActivityTest {

    @Test
    public void classicUserModeInstallsTheDefaultSkinWhereTheKeyboardReadsItThenEndsTheLoading() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(ImeService.class).create();
        PreferenceManager.defaultPreference.putString(PreferenceKeys.getInstance().getValue(138),
                "/sdcard/skins/ocean.bds").apply();

        ImeSkinRecommendActivity page = Robolectric.buildActivity(ImeSkinRecommendActivity.class,
                new Intent().putExtra("applyUserMode", 0).putExtra("key", 48424)).setup().get();
        View loading = page.findViewById(R.id.user_mode_guide_container);
        for (int i = 0; i < 100 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(View.GONE, loading.getVisibility());
        assertSame(ThemeArranger.getInstance().getDefaultTheme(), ThemeArranger.getInstance().getCurrentTheme());
        assertEquals(page.getString(R.string.label_def), ThemeArranger.getCurrentThemeName());
    }
}
