package com.baidu.input.mpermissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ImePermissionActivityTest {

    @Before
    public void endEarlierRequests() {
        // The manager is a process-wide singleton: it is set up again for this test's application,
        // and a request left open by another test would block this one.
        org.robolectric.util.ReflectionHelpers.setField(PermissionManager.getInstance(), "mContext", null);
        PermissionManager.getInstance().reset();
    }

    @Test
    public void grantedCameraReachesTheRequestersListener() {
        final boolean[][] checked = new boolean[1][];
        PermissionManager.getInstance().requestPermission(Manifest.permission.CAMERA, 16,
                new IPermissionListener() {
                    @Override
                    public void onPermissonChecked(boolean[] result, int flag) {
                        checked[0] = result;
                    }
                }, true);
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImePermissionActivity.class.getName(), started.getComponent().getClassName());

        ImePermissionActivity page = Robolectric.buildActivity(ImePermissionActivity.class, started)
                .setup().get();
        String[] asked = Shadows.shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked);

        page.onRequestPermissionsResult(16, asked, new int[] {PackageManager.PERMISSION_GRANTED});

        assertArrayEquals(new boolean[] {true}, checked[0]);
        assertTrue(page.isFinishing());
    }
}
