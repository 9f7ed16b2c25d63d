package com.baidu.input.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.baidu.input.pub.packageinstall.InfoHandler;
import com.baidu.input.pub.packageinstall.InstalledPackageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventReceiverTest {

    private static boolean installed(String name) {
        return PackagesManager.getInstance().containsAny(Collections.singletonList(name));
    }

    private static Intent removal(String name) {
        return new Intent("android.intent.action.PACKAGE_REMOVED", Uri.parse("package:" + name));
    }

    @Test
    public void removedPackageLeavesTheInstalledListUnlessItIsBeingReplaced() {
        Context app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"com.example.gone", "com.example.upgraded"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
            PackagesManager.getInstance().addPackages(name);
        }
        assertTrue(installed("com.example.gone"));

        new EventReceiver().onReceive(app, removal("com.example.gone"));
        new EventReceiver().onReceive(app, removal("com.example.upgraded")
                .putExtra(Intent.EXTRA_REPLACING, true));

        assertFalse(installed("com.example.gone"));
        assertTrue(installed("com.example.upgraded"));
    }

    @Test
    public void addedPackageReachesItsInstallHandlerWithNoKeyboardRunning() {
        List<String> installed = new ArrayList<>();
        InfoHandler waiting = new InfoHandler();
        waiting.installHandler = installed::add;
        InstalledPackageListener.getInstance().addHandler("com.example.fresh", waiting);

        new EventReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh")));

        InstalledPackageListener.getInstance().removePackage("com.example.fresh");
        assertEquals(Collections.singletonList("com.example.fresh"), installed);
    }
}
