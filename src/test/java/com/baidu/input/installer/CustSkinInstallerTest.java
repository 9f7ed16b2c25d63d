package com.baidu.input.installer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.input.ImeUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustSkinInstallerTest {

    @Test
    public void acceptingTheSkinOpensTheUpdateScreenForItsFile() {
        Application app = RuntimeEnvironment.getApplication();
        CustSkinInstaller installer = new CustSkinInstaller(app, "/sdcard/my.bds");
        installer.state = 37;
        installer.onClick(null, DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeUpdateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/my.bds", started.getStringExtra("dlink"));
        assertEquals(4, started.getByteExtra("type", (byte) 0));
    }
}
