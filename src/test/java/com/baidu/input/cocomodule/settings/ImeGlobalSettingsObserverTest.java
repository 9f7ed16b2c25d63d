package com.baidu.input.cocomodule.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.baidu.aiboard.ImeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImeGlobalSettingsObserverTest {

    @Test
    public void destroyingAfterTheEventReceiverWasRefusedStillReleasesTheRest() {
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        // The system refuses a receiver for the app's own broadcast that has no export flag, as
        // Android 14 does for apps that target it.
        Context base = ime.getBaseContext();
        ReflectionHelpers.setField(ime, "mBase", new ContextWrapper(base) {
            @Override
            public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter,
                                           String permission, Handler handler) {
                if (filter.hasAction("com.baidu.input.mm")) {
                    throw new SecurityException("neither RECEIVER_EXPORTED nor RECEIVER_NOT_EXPORTED");
                }
                return super.registerReceiver(receiver, filter, permission, handler);
            }
        });
        ImeGlobalSettingsObserver observer = new ImeGlobalSettingsObserver(ime);
        ReflectionHelpers.callInstanceMethod(observer, "registerReceiver");
        BroadcastReceiver headset = ReflectionHelpers.getField(observer, "headsetReceiver");
        Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(plug).contains(headset));

        observer.onDestroy();

        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(plug).contains(headset));
    }
}
