package com.baidu.aiboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImeUserExperienceActivityTest {

    @Test
    public void confirmingTheFlowDialogReportsItsCodeOnce() {
        final StringBuilder answers = new StringBuilder();
        ImeUserExperienceActivity.callback = new ImeUserExperienceActivity.ResultCallback() {
            @Override
            public void onResult(byte result) {
                answers.append("ok").append(result);
            }

            @Override
            public void onError(byte cause) {
                answers.append("error").append(cause);
            }
        };
        ImeUserExperienceActivity page = Robolectric.buildActivity(ImeUserExperienceActivity.class,
                new Intent().putExtra("flow", (byte) 5)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("ok5", answers.toString());
        assertTrue(page.isFinishing());
    }
}
