package com.baidu.input.ime.smartreply.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.aiboard.ImeService;
import com.baidu.input.pub.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SmartReplyLBSDelegateTest {

    @Test
    public void theFirstPanelTakesTheLastKnownFix() {
        Robolectric.buildService(ImeService.class).create();
        LocationManager manager = (LocationManager) Global.imeService.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.5);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        SmartReplyLBSDelegate delegate = new SmartReplyLBSDelegate();
        assertNotNull(delegate.getContent());

        SmartReplyLBSPresenter presenter = ReflectionHelpers.getField(delegate, "presenter");
        assertEquals(30.25, presenter.latitude, 0);
        assertEquals(120.5, presenter.longitude, 0);
    }
}
