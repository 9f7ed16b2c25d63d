package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImeAppMainActivityTest {

    @Test
    public void splashHidesAfterItsTimeWhenStorageIsReady() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImeAppMainActivity page = Robolectric.buildActivity(ImeAppMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImeAppMainActivity.class).putExtra("checkimestate", false)).setup().get();
        View splash = page.findViewById(R.id.splash);
        assertEquals(View.VISIBLE, splash.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.GONE, splash.getVisibility());
    }
}
