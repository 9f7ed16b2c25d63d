package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.input.notification.ImeNotiManager;
import com.baidu.input.notification.SimpleNotiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImeIntentServiceTest {

    @Test
    public void clickOnANotificationWithoutConfigCancelsIt() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(1001, new Notification());
        nm.notify(1000, new Notification());
        Intent click = new Intent(app, ImeIntentService.class)
                .setAction("com.baidu.input.notification.ACTION_SIMPLENOTIFICATION")
                .putExtra("id", 1001).putExtra("noti_action", 0);
        Intent low = new Intent(click).putExtra("id", 1000);

        ServiceController<ImeIntentService> controller =
                Robolectric.buildService(ImeIntentService.class, click).create().startCommand(0, 1);
        controller.withIntent(low).startCommand(0, 2);
        shadowOf((Looper) ReflectionHelpers.getField(controller.get(), "mServiceLooper")).idle();

        assertNull(shadowOf(nm).getNotification(1001));
        assertNotNull(shadowOf(nm).getNotification(1000));
    }

    @Test
    public void deletingASimpleNotificationReachesItsListener() {
        Context app = RuntimeEnvironment.getApplication();
        final List<Integer> actions = new ArrayList<>();
        SimpleNotiConfig config = new SimpleNotiConfig();
        config.setListener(new SimpleNotiConfig.SimpleNotificationListener() {
            @Override
            public void onAction(int action) {
                actions.add(action);
            }
        });
        int id = ImeNotiManager.getInstance().addNotification(config);
        Intent delete = new Intent(app, ImeIntentService.class)
                .setAction("com.baidu.input.notification.ACTION_SIMPLENOTIFICATION")
                .putExtra("id", id).putExtra("noti_action", 50331648);

        ServiceController<ImeIntentService> controller =
                Robolectric.buildService(ImeIntentService.class, delete).create().startCommand(0, 1);
        shadowOf((Looper) ReflectionHelpers.getField(controller.get(), "mServiceLooper")).idle();

        assertEquals(1, actions.size());
        assertEquals(50331648, (int) actions.get(0));
    }
}
