package com.baidu.input.ime.international.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.baidu.aiboard.ImeService;
import com.baidu.aiboard.TextFieldHost;
import com.baidu.input.pub.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImeSkinCompatActivityTest {

    @Test
    public void focusStartsTheSkinResetUnderADialogThatCancelCloses() {
        Global.initGlobal(RuntimeEnvironment.getApplication());
        ImeSkinCompatActivity page = Robolectric.buildActivity(ImeSkinCompatActivity.class,
                new Intent().putExtra("key", 48424)).setup().get();
        page.onWindowFocusChanged(true);

        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertTrue(loading.isShowing());

        loading.cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theResetEndsWhileTheKeyboardIsUp() throws Exception {
        TextFieldHost host = new TextFieldHost();
        ImeService ime = host.startInput(Robolectric.buildService(ImeService.class).create().get());
        TextFieldHost.giveWindowToken(ime);
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        assertTrue(ime.isInputViewShown());
        // The intent SkinCompatHelper.handleSkinSwitch sends
        ImeSkinCompatActivity page = Robolectric.buildActivity(ImeSkinCompatActivity.class, new Intent()
                .putExtra("key", 48424).putExtra("action_type", 1).putExtra("language_locale", "zh")).setup().get();
        page.onWindowFocusChanged(true);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        for (int i = 0; i < 250 && loading.isShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(loading.isShowing());
        assertFalse(page.isFinishing());
    }
}
