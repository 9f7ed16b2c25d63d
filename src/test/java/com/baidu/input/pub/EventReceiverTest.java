package com.baidu.input.pub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventReceiverTest {

    @Test
    public void removedPackageLeavesTheInstalledList() {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.gone";
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(PackagesManager.getInstance().containsAny(Collections.singletonList("com.example.gone")));

        new EventReceiver().onReceive(app, new Intent("android.intent.action.PACKAGE_REMOVED",
                Uri.parse("package:com.example.gone")));

        assertFalse(PackagesManager.getInstance().containsAny(Collections.singletonList("com.example.gone")));
    }
}
