package com.baidu.input.ime.voicerecognize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.baidu.input.homemanager.HomeKeyManager;
import com.baidu.input.ime.ocr.ui.OcrEmptyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetCheckActivityTest {

    @Test
    public void closesItselfHalfASecondAfterStart() {
        NetCheckActivity page = Robolectric.buildActivity(NetCheckActivity.class).setup().get();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertFalse(page.isFinishing());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(page.isFinishing());
    }

    @Test
    public void homeKeyClosesItOnlyOnceItIsPaused() {
        ActivityController<NetCheckActivity> controller = Robolectric.buildActivity(NetCheckActivity.class).setup();
        NetCheckActivity page = controller.get();
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");

        page.sendBroadcast(home);
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());

        controller.pause();
        page.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());

        HomeKeyManager.notifyHome(page);
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyOcrScreenClosesAtOnce() {
        assertTrue(Robolectric.buildActivity(OcrEmptyActivity.class).setup().get().isFinishing());
    }
}
