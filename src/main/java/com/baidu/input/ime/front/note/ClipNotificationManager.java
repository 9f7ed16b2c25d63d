package com.baidu.input.ime.front.note;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.baidu.input.ImeFrontSettingActivity;
import com.baidu.input.R;
import com.baidu.input.ime.front.floatwindow.FloatWindowConfig;

/**
 * The status bar notification of the latest copied text. It is shown while the clipboard is
 * monitored and the notification switch is on; tapping it opens the clipboard settings.
 */
public class ClipNotificationManager {

    private static final int NOTIFICATION_ID = 3;

    private static volatile ClipNotificationManager instance;

    private final Context context;
    private final NotificationManager notificationManager;
    private boolean registered;
    private String text;

    private ClipNotificationManager(Context context) {
        this.context = context.getApplicationContext();
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static ClipNotificationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ClipNotificationManager.class) {
                if (instance == null) {
                    instance = new ClipNotificationManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The user was sent to the system permission page; the notification that asked for it goes.
     */
    public static void onPermissionRequested() {
        if (instance != null) {
            instance.cancel();
        }
    }

    public void register() {
        registered = true;
    }

    public void unRegister() {
        registered = false;
        dismissNotification();
    }

    public void showNotification(String text, boolean alert) {
        this.text = text;
        if (!registered || !FloatWindowConfig.getInstance().getHiddenInFullscreen() || notificationManager == null) {
            return;
        }
        Intent intent = new Intent(context, ImeFrontSettingActivity.class)
                .putExtra("extra_type", 2)
                .putExtra("key", 48424)
                .putExtra("key_from_noti", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        if (alert) {
            builder.setTicker(text).setDefaults(Notification.DEFAULT_ALL);
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Shows the latest text again, or takes the notification away when the switch is off.
     */
    public void updateNotification() {
        if (text != null && FloatWindowConfig.getInstance().getHiddenInFullscreen()) {
            showNotification(text, false);
        } else {
            cancel();
        }
    }

    public void dismissNotification() {
        text = null;
        cancel();
    }

    private void cancel() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }
}
